package com.talmevel.learning.model;

/**
 * An exam from Firestore; id is the post that tells about it (0 for none).
 */
public class ModelExam {

    String title, examDate;
    int id;

    public ModelExam() {
        // do not delete this is default constructor
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExamDate() {
        return examDate;
    }

    public void setExamDate(String examDate) {
        this.examDate = examDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
