/*
 * Wraps a list of GradeListItem entries, each carrying a name, an int gradeId and an isSelect flag
 * that callers can toggle through its setter.
 */
package com.fenmezo.gushi.bean.response;

import java.util.List;

public class GradeListBean {

    private List<GradeListItem> grade_list;


    public List<GradeListItem> getGrade_list() {
        return grade_list;
    }

    public void setGrade_list(List<GradeListItem> grade_list) {
        this.grade_list = grade_list;
    }

    /**
     * Static nested, so items can be created without a GradeListBean instance.
     */
    public static class GradeListItem {
            private String name;
            private int gradeId;
            private boolean isSelect;

            public int getGradeId() {
                return gradeId;
            }

            public String getName() {
                return name;
            }

            /**
             * Named by putting is in front of the field name isSelect; setIsSelect is its pair.
             */
            public boolean isIsSelect() {
                return isSelect;
            }

        public void setGradeId(int gradeId) {
            this.gradeId = gradeId;
        }

        public void setIsSelect(boolean isSelect) {
            this.isSelect = isSelect;
        }

        public void setName(String name) {
            this.name = name;
        }
        }



}
