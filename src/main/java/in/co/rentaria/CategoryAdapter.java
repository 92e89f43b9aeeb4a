/*
 * Adapter that turns the shared static Travels_Category.IMG_DESCRIPTIONS list into views, one per
 * entry, each showing the name in upper case and an image read from the asset named after it plus
 * .jpg. Its size follows that list, so the list must be filled, for example by
 * BaseActivity.setUpCategoriesNewPost, before the view asks for items. Clicks are passed to the
 * listener set through setOnItemClickListener.
 */
package in.co.rentaria;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class CategoryAdapter extends BaseAdapter {
    Context context;
    private final LayoutInflater mInflater;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Holds only the view from the latest getView call, since each call overwrites it.
     */
    View layout;

    public CategoryAdapter(Activity activity) {
        super();
        this.context = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return Travels_Category.IMG_DESCRIPTIONS.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem returns null and getItemId returns 0 for every position, so callers identify
        // items by position alone.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View item, ViewGroup parent) {
        layout= item;
        if (layout == null) {
            layout = mInflater.inflate(R.layout.app_category_layout, null);
        }

        Travels_Category.Data data = Travels_Category.IMG_DESCRIPTIONS.get(position);
        ImageView imageView = (ImageView) UI.findViewById(layout, R.id.categoryImage);

        TextView categoryName = (TextView) UI.findViewById(layout, R.id.categoryName);
        categoryName.setText(data.name.toUpperCase());
        imageView.setVisibility(View.VISIBLE);


        try {
            // If the asset is missing, the IOException is printed and no image is set, so a
            // recycled view keeps its previous bitmap.
            InputStream noResultL = context.getAssets().open(data.name + ".jpg");
            Bitmap bitmapNoResult = BitmapFactory.decodeStream(noResultL);
            imageView.setImageBitmap(bitmapNoResult);
            noResultL.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // keep the view of this position, the field is reused by later calls
        final View clickedView = layout;
        clickedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // The listener receives no AdapterView, and the position is also passed as the
                    // id.
                    mOnItemClickListener.onItemClick(null, clickedView, position, position);
                }
            }
        });


        return layout;
    }
}
