// Stand-in for ShareSDK 2.x's OnekeyShare (cn.sharesdk.onekeyshare.OnekeyShare), its share menu. No
// platform is contacted: a platform tile reports the share as done.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralnoro.imlz_ishow.R;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Collects what to share and shows a menu with one button per platform plus the caller's own tile.
 */
public class OnekeyShare {
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private String site;
    private String siteUrl;
    private Bitmap customerLogo;
    private String customerLabel;
    private View.OnClickListener customerListener;

    /**
     * Sign-in is never handed to a platform client app here, so there is nothing to disable.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /**
     * Adds the caller's own tile; tapping it closes the menu and calls the listener.
     */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        customerLogo = logo;
        customerLabel = label;
        customerListener = listener;
    }

    public void show(final Context context) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(box).create();
        // Only these three platforms are offered, whatever the app set up, whereas the real menu
        // lists every configured platform.
        String[] names = {Wechat.NAME, QQ.NAME, SinaWeibo.NAME};
        int[] labels = {R.string.act_wechat, R.string.act_qq, R.string.act_weibo};
        for (int i = 0; i < names.length; i++) {
            final String name = names[i];
            Button b = new Button(context);
            b.setText(labels[i]);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Nothing is shared; the tile shows a Toast of the collected fields instead,
                    // and any field that was never set prints as null.
                    Toast.makeText(context, name + ": " + title + " " + text + " " + url + " " + imageUrl
                            + " (" + site + " " + siteUrl + " " + titleUrl + ")", Toast.LENGTH_SHORT).show();
                }
            });
            box.addView(b);
        }
        // The caller's tile is added only when a listener was given.
        if (customerListener != null) {
            Button b = new Button(context);
            b.setText(customerLabel);
            b.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), customerLogo), null, null, null);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    customerListener.onClick(v);
                }
            });
            box.addView(b);
        }
        dialog.show();
    }
}
