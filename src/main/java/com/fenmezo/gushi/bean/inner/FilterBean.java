/*
 * Plain holder pairing a PROGRAM object with an int previewId and a name. Setters store the values
 * unchanged and getters return them; unset fields stay null, or 0 for previewId.
 */
package com.fenmezo.gushi.bean.inner;

import com.callerex.mediarecorder.shader.PROGRAM;

public class FilterBean {
    private PROGRAM program;
    private int previewId;
    private String name;

    public String getName() {
        return name;
    }

    public int getPreviewId() {
        return previewId;
    }

    public PROGRAM getProgram() {
        return program;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreviewId(int previewId) {
        this.previewId = previewId;
    }

    public void setProgram(PROGRAM program) {
        this.program = program;
    }
}
