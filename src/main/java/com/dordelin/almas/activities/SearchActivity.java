/*
 * Searches the app's service catalogue locally: no request is made, and the text typed in the
 * search field is matched against titles in the JSON catalogue held in G.services. Views, the
 * result list and its adapter are bound in onResume, not in onCreate. Each text change either
 * clears the list when the text is empty or rebuilds it through searchServices. Matches become
 * ServiceModel rows in the list the adapter shares, so the RecyclerView shows them once the
 * adapter is notified.
 */
package com.dordelin.almas.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.almas.R;
import com.dordelin.almas.adapters.ServiceAdapter;
import com.dordelin.almas.app.G;
import com.dordelin.almas.models.ServiceModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    EditText edtSearch;
    ImageView imgSearch;
    RecyclerView rvSearch;
    CoordinatorLayout coordinatorLayout;

    /**
     * Backing list shared with tAdapter; it is changed in place and the adapter notified, and it
     * is only reassigned in initItems.
     */
    ArrayList<ServiceModel> serviceModels;
    ServiceAdapter tAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; everything else waits for onResume.
        setContentView(R.layout.activity_search);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the result list and adapter are replaced; the text still in the
        // field is searched again to fill them.
        initItems();
        if (!edtSearch.getText().toString().isEmpty())
            searchServices(edtSearch.getText().toString());
    }

    private void initItems(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("جستجو");
            G.toolbarFont(toolbar);
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        edtSearch = findViewById(R.id.edtSearch);

        imgSearch = findViewById(R.id.imgSearch);
        rvSearch = findViewById(R.id.rvSearch);

        serviceModels = new ArrayList<>();
        tAdapter = new ServiceAdapter(this, serviceModels);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        rvSearch.setLayoutManager(mLayoutManager);
        rvSearch.setItemAnimator(new DefaultItemAnimator());
        rvSearch.setAdapter(tAdapter);
        rvSearch.setNestedScrollingEnabled(false);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String txt = String.valueOf(s);
                // Empty text clears the results instead of searching, because an empty string is
                // contained in every title and would list the whole catalogue.
                if (txt.isEmpty()){
                    serviceModels.clear();
                    tAdapter.notifyDataSetChanged();
                }else
                    searchServices(txt);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Walks three nesting levels of the catalogue: the groups, each group's Children categories,
     * then each category's Services, adding every service whose Title contains txt. The match is a
     * plain case-sensitive substring test, e.g. txt "ab" matches titles "abc" and "cab" but not
     * "AB".
     */
    private void searchServices(String txt){
        G.vLog(txt);
        try {
            serviceModels.clear();
            tAdapter.notifyDataSetChanged();
            // The catalogue string is parsed again on every search, so each keystroke walks the
            // full catalogue.
            JSONArray jGroups = new JSONArray(G.services);
            for (int i = 0; i < jGroups.length() ; i++){
                JSONObject jGroup = jGroups.getJSONObject(i);

                JSONArray jCategories = jGroup.getJSONArray("Children");
                for (int j = 0; j < jCategories.length(); j++){
                    JSONObject jCategory = jCategories.getJSONObject(j);

                    JSONArray jServices = jCategory.getJSONArray("Services");
                    for(int k = 0; k < jServices.length();k++){
                        JSONObject jService = jServices.getJSONObject(k);
                        if(jService.getString("Title").contains(txt)) {
                            // ServiceId is read as an int; the two prices and Unit are read as
                            // strings.
                            serviceModels.add(new ServiceModel(jService.getInt("ServiceId"), jService.getString("Title"), jService.getString("Picture"), jService.getString("MinPrice"), jService.getString("MaxPrice"), jService.getString("Unit")));
                        }
                    }
                }
            }
            // Logs the number of matches found.
            G.vLog(""+serviceModels.size());
            tAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.i("ERROR",e.toString());
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so ViewPump can intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
