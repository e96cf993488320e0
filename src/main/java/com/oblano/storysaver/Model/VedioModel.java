package com.oblano.storysaver.Model;

/**
 * One selected video: the path of its file.
 */
public class VedioModel {

    private String file;

    public VedioModel(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }
}
