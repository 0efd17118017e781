/*
 * A full-screen pager over the images listed in a JSON extra. onCreate parses the paths and the
 * start index, the PagerAdapter builds one ImageView per page and fills it through load, and a
 * page listener keeps the position indicator current. If the extra is missing or malformed, the
 * screen opens empty instead of crashing.
 */
package com.taobao.android.miniimage.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.taobao.android.miniimage.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images of the "imageData" extra ({"imgIndex": n, "imgPath": [paths or urls]}) one a
 * page, starting at imgIndex, with "index/count" above them; back closes it. Local files are
 * decoded here, urls go through the image proxy.
 */
public class SimpleImagePreviewActivity extends Activity {

    /**
     * Filled once in onCreate, before the adapter is set. The adapter and the indicator read it
     * afterwards, so changing it later would also need notifyDataSetChanged.
     */
    private final List<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.windmill_basic_preview_pager_layout);
        int index = 0;
        // A null extra makes parseObject return null and the next call throw. Any RuntimeException
        // here leaves the paths read so far and index 0.
        try {
            JSONObject data = JSON.parseObject(getIntent().getStringExtra("imageData"));
            JSONArray imgPath = data.getJSONArray("imgPath");
            // A null array gives no pages. JSON null entries are added as null, and load skips
            // them.
            for (int i = 0; imgPath != null && i < imgPath.size(); i++) {
                paths.add(imgPath.getString(i));
            }
            // getIntValue gives 0 when imgIndex is absent.
            index = data.getIntValue("imgIndex");
        } catch (RuntimeException ignore) {
        }
        final TextView indicator = findViewById(R.id.rate_indicator_textView);
        findViewById(R.id.rate_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager pager = findViewById(R.id.rate_pic_pager_inner);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, because instantiateItem returns
                // the view it adds.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                // Local images are set before the view is added; remote ones arrive later through
                // the proxy callback.
                load(paths.get(position), image);
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // A removed page is rebuilt and reloaded by instantiateItem when it comes back
                // into range.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is 0-based, so page 0 of 3 shows "1/3".
                indicator.setText((position + 1) + "/" + paths.size());
            }
        });
        // Clamps the start page. With 3 paths, index 7 gives 2 and index -1 gives 0. With no
        // paths, min gives -1 and max raises it to 0.
        int start = Math.max(0, Math.min(index, paths.size() - 1));
        pager.setCurrentItem(start);
        // The starting page's indicator is set directly. With no paths it stays empty instead of
        // reading "1/0".
        indicator.setText(paths.isEmpty() ? "" : (start + 1) + "/" + paths.size());
    }

    private static void load(String path, final ImageView image) {
        if (path == null) {
            return;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            // A remote image is set once the proxy reports it finished, with the drawable exactly
            // as passed.
            RVProxy.get(IImageProxy.class).loadImage(path, null, new IImageProxy.ImageListener() {
                @Override
                public void onImageFinish(Drawable drawable) {
                    image.setImageDrawable(drawable);
                }
            });
        } else {
            // decodeFile returns null for a missing or undecodable file, which leaves the page
            // blank.
            image.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
