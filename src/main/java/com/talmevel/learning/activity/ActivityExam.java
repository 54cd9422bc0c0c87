/*
 * Loads the Exam collection once from Firestore, newest timestamp first, and shows it as a list.
 * onCreate builds the views and an adapter over the shared modelExam list, then loadExams runs the
 * query. Its completion listener appends each returned document as a ModelExam, refreshes the
 * adapter, and swaps the shimmer for either the list or the empty view.
 */
package com.talmevel.learning.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.talmevel.learning.R;
import com.talmevel.learning.adapters.AdapterExam;
import com.talmevel.learning.model.ModelExam;

import java.util.ArrayList;

/**
 * Lists Firestore exams, newest first. A tap on an exam opens its article.
 */
public class ActivityExam extends AppCompatActivity {

    FirebaseFirestore firebaseFirestore;
    RecyclerView examRv;
    ShimmerFrameLayout examShimmer;
    View examEmpty;
    AdapterExam adapterExam;
    ArrayList<ModelExam> modelExam = new ArrayList<>();
    Query listQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);

        firebaseFirestore = FirebaseFirestore.getInstance();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.content_title_exams);

        examRv = findViewById(R.id.examRv);
        examShimmer = findViewById(R.id.examShimmer);
        examEmpty = findViewById(R.id.examEmpty);
        // The adapter shares the modelExam list, so results are added to it in place.
        adapterExam = new AdapterExam(ActivityExam.this, modelExam);

        // Fixed size tells the RecyclerView that item changes never resize the view itself, so it
        // can skip a relayout.
        examRv.setHasFixedSize(true);
        examRv.setLayoutManager(new LinearLayoutManager(ActivityExam.this));
        examRv.setAdapter(adapterExam);
        loadExams();
    }

    /*
     *  Fetch exams from Firebase
     */
    private void loadExams() {
        // Descending timestamp puts the most recent exam in row zero. Firestore's orderBy leaves
        // out documents that lack a timestamp field.
        listQuery = firebaseFirestore.collection("Exam").orderBy("timestamp", Query.Direction.DESCENDING);
        listQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // On failure the shimmer keeps showing.
                if (task.isSuccessful()) {
                    // On a one-off get, every document comes back as an ADDED change in query
                    // order, so this loop takes them all.
                    for (DocumentChange doc : task.getResult().getDocumentChanges()) {
                        if (doc.getType() == DocumentChange.Type.ADDED) {
                            // toObject maps the document's fields onto ModelExam properties of the
                            // same names.
                            modelExam.add(doc.getDocument().toObject(ModelExam.class));
                        }
                    }

                    // One full refresh suits here, since the list went from empty to its final
                    // size in a single step.
                    adapterExam.notifyDataSetChanged();
                    examShimmer.setVisibility(View.GONE);
                    // The list and the empty view exclude each other: zero exams hides the list
                    // and shows the empty view, otherwise the reverse.
                    examRv.setVisibility(modelExam.size() == 0 ? View.GONE : View.VISIBLE);
                    examEmpty.setVisibility(modelExam.size() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
}
