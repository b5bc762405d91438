/*
 * Sets up an auto-scrolling gallery with a dot indicator, keeping the highlighted dot in step with
 * the gallery's selected item. The gallery is given the real image count through setLength and
 * starts at a position well past zero. Both the selection and the click handlers fold the gallery
 * position back into that count with a modulo.
 */
package com.ralnoro.imlz_ishow.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.ui.widget.AutoGallery;
import com.ralnoro.imlz_ishow.ui.widget.FlowIndicator;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 轮播组件
 */
@ContentView(R.layout.fragment_ad)
public class ADFragment extends BaseFragment {
    private static ADFragment adFragment= null;

    @ViewInject(R.id.headline_circle_indicator)
    FlowIndicator galleryFlowIndicator;
    @ViewInject(R.id.headline_image_gallery)
    AutoGallery headline_image_gallery;

    private int circleSelectedPosition= 0;
    private int gallerySelectedPositon = 0;

    private String[] mImages;

    private LayoutInflater mInflater;

    /**
     * An instance method that returns one shared static ADFragment, creating it on the first call;
     * every later call returns that same fragment, whatever instance it is called on.
     */
    public ADFragment newInstance(){
        if(adFragment==null){
            adFragment=new ADFragment();
        }
        return adFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mInflater = getActivity().getLayoutInflater();

        mImages= new String[]{""};

        // Both the indicator and the gallery are sized by the array length, here a single entry.
        int topSize = mImages.length;
        galleryFlowIndicator.setCount(topSize);
        galleryFlowIndicator.setSeletion(circleSelectedPosition);
        headline_image_gallery.setLength(topSize);
        //让 item[center] 默认位置一进来就是 在进行两边滑动
        gallerySelectedPositon=topSize * 20 + circleSelectedPosition;
        // With one image the start index is 1 * 20 + 0 = 20, and every later use of a gallery
        // position maps it back with % getLength.
        headline_image_gallery.setSelection(gallerySelectedPositon);

        headline_image_gallery.start();

        headline_image_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                gallerySelectedPositon=position;
                // The modulo gives the dot index; e.g. with 3 images, gallery position 22
                // highlights dot 1.
                circleSelectedPosition = position % headline_image_gallery.getLength();
                //更新底部焦点
                galleryFlowIndicator.setSeletion(circleSelectedPosition);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        headline_image_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Adds 1 for a one-based label, so gallery position 20 with one image reports
                // image 1.
                int index = position % headline_image_gallery.getLength() + 1;
                Toast.makeText(getActivity(), "点击了第"+ index + "个图片!",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
