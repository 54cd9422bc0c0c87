/*
 * Loads the FAQ collection once from Firestore, sorted by its order field, and shows each entry as
 * a row. onCreate sets up the views and an AdapterFAQ over the shared modelFAQ list, then starts
 * loadFAQ. When the query succeeds, the listener appends the entries, refreshes the adapter, and
 * replaces the shimmer with the list or the empty view.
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
import com.talmevel.learning.adapters.AdapterFAQ;
import com.talmevel.learning.model.ModelFAQ;

import java.util.ArrayList;

/**
 * Lists the Firestore FAQ in ascending "order". A tap on a question shows or hides its answer.
 */
public class ActivityFAQ extends AppCompatActivity {

    FirebaseFirestore firebaseFirestore;
    RecyclerView faqRv;
    ShimmerFrameLayout faqShimmer;
    View faqEmpty;
    AdapterFAQ adapterFAQ;
    ArrayList<ModelFAQ> modelFAQ = new ArrayList<>();
    Query listQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        firebaseFirestore = FirebaseFirestore.getInstance();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.content_title_faq);

        faqRv = findViewById(R.id.faqRv);
        faqShimmer = findViewById(R.id.faqShimmer);
        faqEmpty = findViewById(R.id.faqEmpty);
        // The adapter shares the modelFAQ list, so results are added to it in place.
        adapterFAQ = new AdapterFAQ(ActivityFAQ.this, modelFAQ);

        // The RecyclerView's own size does not depend on its items, so content changes can skip a
        // relayout.
        faqRv.setHasFixedSize(true);
        faqRv.setLayoutManager(new LinearLayoutManager(ActivityFAQ.this));
        faqRv.setAdapter(adapterFAQ);
        loadFAQ();
    }

    /*
     *  Fetch FAQ from Firebase
     */
    private void loadFAQ() {
        // Ascending means the smallest order value shows first, e.g. entries with order 1, 2 and 3
        // appear top to bottom. Entries without an order field are not returned.
        listQuery = firebaseFirestore.collection("FAQ").orderBy("order", Query.Direction.ASCENDING);
        listQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // On failure the shimmer keeps showing.
                if (task.isSuccessful()) {
                    // A single get reports every result as an ADDED change, so each entry is
                    // appended once, in query order.
                    for (DocumentChange doc : task.getResult().getDocumentChanges()) {
                        if (doc.getType() == DocumentChange.Type.ADDED) {
                            modelFAQ.add(doc.getDocument().toObject(ModelFAQ.class));
                        }
                    }

                    // The adapter is refreshed once after the loop rather than once per appended
                    // item.
                    adapterFAQ.notifyDataSetChanged();
                    faqShimmer.setVisibility(View.GONE);
                    // Exactly one of the list and the empty view stays visible: with zero entries
                    // the empty view shows, otherwise the list.
                    faqRv.setVisibility(modelFAQ.size() == 0 ? View.GONE : View.VISIBLE);
                    faqEmpty.setVisibility(modelFAQ.size() == 0 ? View.VISIBLE : View.GONE);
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
