/*
 * Pairs a File with its display title; the constructor sets both at once, and either can be
 * replaced later through its setter without any checks.
 */
package com.talmevel.learning.model;

import java.io.File;

/**
 * A downloaded file and the name shown for it.
 */
public class ModelDownload {

    File file;
    String title;

    public ModelDownload(File file, String title) {
        this.file = file;
        this.title = title;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
