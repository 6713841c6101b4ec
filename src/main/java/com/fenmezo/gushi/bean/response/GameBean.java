/*
 * Holds a question_list of QuestionListBean entries. Each entry has an int questionId and type, a
 * result and a stem string, a list of QuestionBean parts (content, sort, isempty flag) and a list
 * of OptionsBean choices (content, sort, int type). All nested classes are static, and every
 * accessor stores or returns values unchanged.
 */
package com.fenmezo.gushi.bean.response;

import java.util.List;

public class GameBean {

    /**
     * Null until setQuestion_list runs; getQuestion_list returns this same list, not a copy.
     */
    private List<QuestionListBean> question_list;

    public List<QuestionListBean> getQuestion_list() {
        return question_list;
    }

    public void setQuestion_list(List<QuestionListBean> question_list) {
        this.question_list = question_list;
    }

    public static class QuestionListBean {

        /**
         * Options and question parts are separate lists; nothing here links an option to a part or
         * checks result against either list.
         */
        private List<OptionsBean> options;
        private List<QuestionBean> question;
        private int questionId;
        private String result;
        private String stem;
        private int type;

        public List<OptionsBean> getOptions() {
            return options;
        }

        public List<QuestionBean> getQuestion() {
            return question;
        }

        public int getQuestionId() {
            return questionId;
        }

        public String getResult() {
            return result;
        }

        public String getStem() {
            return stem;
        }

        public int getType() {
            return type;
        }

        public void setOptions(List<OptionsBean> options) {
            this.options = options;
        }

        public void setQuestion(List<QuestionBean> question) {
            this.question = question;
        }

        public void setQuestionId(int questionId) {
            this.questionId = questionId;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setStem(String stem) {
            this.stem = stem;
        }

        public void setType(int type) {
            this.type = type;
        }

        public static class QuestionBean {

            private String content;
            /**
             * sort is a plain int carried as given; this class neither orders by it nor checks it
             * for duplicates.
             */
            private int sort;
            private boolean isempty;

            public String getContent() {
                return content;
            }

            public int getSort() {
                return sort;
            }

            /**
             * The getter name puts the is prefix on the field name isempty, so bean tools see a
             * property called isempty.
             */
            public boolean isIsempty() {
                return isempty;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setSort(int sort) {
                this.sort = sort;
            }

            public void setIsempty(boolean isempty) {
                this.isempty = isempty;
            }
        }

        public static class OptionsBean {

            private String content;
            private int sort;
            /**
             * This type field is independent of QuestionListBean.type, even though both are ints.
             */
            private int type;

            public String getContent() {
                return content;
            }

            public int getSort() {
                return sort;
            }

            public int getType() {
                return type;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setSort(int sort) {
                this.sort = sort;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
