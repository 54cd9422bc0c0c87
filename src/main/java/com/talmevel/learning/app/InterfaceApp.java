package com.talmevel.learning.app;

/**
 * Receives a download item's list position and file extension when that item is to be opened.
 */
public interface InterfaceApp {
    public void downloadItemClickOpen(int position, String fileExtension);
}
