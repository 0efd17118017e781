/*
 * Fallback embedded view of type "empty": generateView builds a centred TextView reading "Empty
 * View" in red on grey, and EmbedViewProvider returns it when no real view can be created.
 */
package android.taobao.windvane.embed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 空的EV（用于兼错处理）
 */
public class EmptyEmbedView extends BaseEmbedView {

    @Override
    protected View generateView(Context context) {
        TextView textView = new TextView(context);
        textView.setBackgroundColor(Color.GRAY);
        textView.setText("Empty View");
        textView.setTextColor(Color.RED);
        textView.setTextSize(30);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    @Override
    protected String getViewType() {
        return "empty";
    }

}
