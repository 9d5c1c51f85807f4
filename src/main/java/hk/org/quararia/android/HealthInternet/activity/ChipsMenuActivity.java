/*
 * Lists tip titles from a string array resource and opens ChipsContentActivity for the tapped row.
 * It passes that row's title and an asset file name built from the row position.
 */
package hk.org.quararia.android.HealthInternet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.base.Activity;
import hk.org.quararia.android.HealthInternet.base.BaseAdapter;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

import java.util.ArrayList;
import java.util.List;

public class ChipsMenuActivity extends Activity implements View.OnClickListener
        , AdapterView.OnItemClickListener {
    private static final String TAG = ChipsMenuActivity.class.getSimpleName();
    @AutoInject(R.id.tips_listView)
    private ListView tipsListView;
    @AutoInject(R.id.home_img)
    private ImageView homeImg;
    private BaseAdapter<String> adapter;
    /**
     * Static, so the list built on first use is kept across instances of this screen while the
     * process lives, and getData reuses it.
     */
    private static List<String> titles;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chipsmenu);
        initOnclickListener();
        tipsListView.setAdapter(adapter=new TipsAdapter(this, getData()));
        tipsListView.setOnItemClickListener(this);
    }


    private void initOnclickListener() {
        homeImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_img:
                finish();
                break;
        }
    }

    /**
     * Recycles row views: the title TextView is stored as the row's tag when the row is inflated
     * and read back from the tag when the row is reused, which avoids a findViewById on every
     * bind.
     */
    class TipsAdapter extends BaseAdapter<String>{
        public TipsAdapter(Context context, List<String> list) {
            super(context, list);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView title;
            if(convertView==null){
                convertView=mInflater.inflate(R.layout.layout_tips_item,null);
                title=(TextView)convertView.findViewById(R.id.tipsTitle_tv);
                convertView.setTag(title);
            }else{
                title=(TextView)convertView.getTag();
            }
            title.setText(getItem(position));
            return convertView;
        }
    }

    private List<String> getData() {
        // The list is rebuilt from the resource only when the cached list is missing or empty;
        // otherwise the cached list is returned unchanged.
        if (titles == null || titles.isEmpty()) {
            titles = new ArrayList<String>();
            String[] tmp = getResources().getStringArray(R.array.tips_title);
            for (String t : tmp) {
                titles.add(t);
            }
        }
        return titles;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(ChipsMenuActivity.this,ChipsContentActivity.class);
        // Positions start at 0 while files are numbered from 1, so the first row (position 0)
        // opens "tips_1" and the third opens "tips_3"; the key is "String", which
        // ChipsContentActivity reads.
        intent.putExtra(String.class.getSimpleName(),"tips_"+(position+1));
        intent.putExtra("title",adapter.getItem(position));
        startActivity(intent);
    }
}
