package com.talmevel.learning.app;

/**
 * Receives a download item's id and file name when that item is to be opened.
 */
public interface InterfaceApp {
    public void downloadItemClickOpen(int fileID, String fileName);
}
