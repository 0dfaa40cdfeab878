/*
 * Shows a grid of numbered cells, one per question in the test category passed as the "category"
 * extra, and opens TestQuestionActivity at the tapped question. The activity is its own
 * QuestionCountListener. It forwards the same category together with the tapped index.
 */
package com.seldavo.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldavo.R;

import java.util.Objects;

public class QuestionCountActivity extends AppCompatActivity implements QuestionCountListener {

    private TestCategoryModel category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_count);
        setSupportActionBar(findViewById(R.id.toolBar));

        // If the extra is missing, the title and grid are never set up and the screen stays empty.
        category = (TestCategoryModel) getIntent().getSerializableExtra("category");

        if (category != null) {
            Objects.requireNonNull(getSupportActionBar()).setTitle(category.getName());
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

            RecyclerView rv_category = findViewById(R.id.rv_category);


            // Five cells per row.
            rv_category.setLayoutManager(new GridLayoutManager(this,5));
            rv_category.setAdapter(new QuestionCountAdapter(this, category.getTotal_questions(),this));

        }

    }

    @Override
    public void onQuestionCountClick(int position) {
        // pos is the zero-based adapter index, so tapping the cell labelled 4 sends 3.
        startActivity(new Intent(this,TestQuestionActivity.class).putExtra("category",category).putExtra("pos",position));
    }

    // method to perform action when any item of menu is selected.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // check the id of selected item
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
