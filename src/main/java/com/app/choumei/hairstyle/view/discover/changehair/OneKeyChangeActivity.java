/*
 * Runs a nine-cell hairstyle preview grid that uses broadcasts to ask other code to render
 * hairstyles, then shows the resulting images. Each request uses the OneKeyChangeAction action. It
 * carries either a ChangeType of ChangeAll with nine HairstyleVO picks from HairDbUtils, or
 * ChangeOne with a cell Index and one pick. Replies arrive on UpdateImgAction with an Index and an
 * ImagePath, and UpdateIvReceiver loads each one into the matching cell. imgViews and refreshViews
 * are parallel lists indexed 0 to 8, and the loading overlay stays up until the cell at index 8 is
 * filled. The next-step action captures the grid to a file and opens OneKeyChangeConfirmedActivity
 * with that path.
 */
package com.app.choumei.hairstyle.view.discover.changehair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.HairstyleVO;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.util.HairDbUtils;
import com.app.choumei.hairstyle.util.ImageUtils;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.MyImageView;
import com.app.choumei.hairstyle.widget.TopBarView;
import com.app.choumei.hairstyle.widget.WaterfallScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class OneKeyChangeActivity extends BaseActivity implements View.OnClickListener {

    TopBarView topView;
    HairDbUtils mDbUtils;
    DatabaseService ds;

    /**
     * These are the per-cell refresh icons: an icon animates while its cell's single change is
     * pending, and all of them are hidden during a capture.
     */
    ImageView refresh1, refresh2, refresh3, refresh4, refresh5, refresh6,
            refresh7, refresh8, refresh9;
    MyImageView iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8, iv9;
    RelativeLayout bottomView, loadingRl;
    ImageView changeAllIv, loadingIv;

    /**
     * Index i holds img(i+1) and refresh(i+1); the Index extras in onClick and the lookups in the
     * receiver both depend on this add order.
     */
    ArrayList<MyImageView> imgViews = new ArrayList<MyImageView>();
    ArrayList<ImageView> refreshViews = new ArrayList<ImageView>();

    LinearLayout one_key_changeLl;

    /**
     * Holds the nine picks last sent with ChangeAll; the first onResume sends this list.
     */
    ArrayList<HairstyleVO> randomHairList = new ArrayList<HairstyleVO>();

    private Animation refreshAnimation;
    private Drawable refreshDrawable;

    /**
     * These are the values of the ChangeType extra, which tell the receiving side whether one cell
     * or the whole grid is changing.
     */
    public static final int ChangeOne = 12;
    public static final int ChangeAll = 13;

    private UpdateIvReceiver mIvReceiver;

    /**
     * While loading, the overlay takes the place of the bottom controls, and loadingHide swaps
     * them back.
     */
    private void loadingShow() {
        loadingRl.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.GONE);
    }

    private void loadingHide() {
        loadingRl.setVisibility(View.GONE);
        bottomView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the grid views. It must run before addListener, which sets listeners and drawables on
     * the fields filled here.
     */
    private void initUp(View centerView) {

        refreshDrawable = getResources().getDrawable(
                R.drawable.changing_change_icon);

        one_key_changeLl = (LinearLayout) centerView
                .findViewById(R.id.one_key_changeLl);
        changeAllIv = (ImageView) centerView.findViewById(R.id.change_allIv);
        refresh1 = (ImageView) centerView.findViewById(R.id.refresh1);
        refresh2 = (ImageView) centerView.findViewById(R.id.refresh2);
        refresh3 = (ImageView) centerView.findViewById(R.id.refresh3);
        refresh4 = (ImageView) centerView.findViewById(R.id.refresh4);
        refresh5 = (ImageView) centerView.findViewById(R.id.refresh5);
        refresh6 = (ImageView) centerView.findViewById(R.id.refresh6);
        refresh7 = (ImageView) centerView.findViewById(R.id.refresh7);
        refresh8 = (ImageView) centerView.findViewById(R.id.refresh8);
        refresh9 = (ImageView) centerView.findViewById(R.id.refresh9);

        iv1 = (MyImageView) centerView.findViewById(R.id.img1);
        iv2 = (MyImageView) centerView.findViewById(R.id.img2);
        iv3 = (MyImageView) centerView.findViewById(R.id.img3);
        iv4 = (MyImageView) centerView.findViewById(R.id.img4);
        iv5 = (MyImageView) centerView.findViewById(R.id.img5);
        iv6 = (MyImageView) centerView.findViewById(R.id.img6);
        iv7 = (MyImageView) centerView.findViewById(R.id.img7);
        iv8 = (MyImageView) centerView.findViewById(R.id.img8);
        iv9 = (MyImageView) centerView.findViewById(R.id.img9);

        imgViews.add(iv1);
        imgViews.add(iv2);
        imgViews.add(iv3);
        imgViews.add(iv4);
        imgViews.add(iv5);
        imgViews.add(iv6);
        imgViews.add(iv7);
        imgViews.add(iv8);
        imgViews.add(iv9);

        refreshViews.add(refresh1);
        refreshViews.add(refresh2);
        refreshViews.add(refresh3);
        refreshViews.add(refresh4);
        refreshViews.add(refresh5);
        refreshViews.add(refresh6);
        refreshViews.add(refresh7);
        refreshViews.add(refresh8);
        refreshViews.add(refresh9);

        // One Animation instance is shared by all nine icons.
        refreshAnimation = AnimationUtils.loadAnimation(this,
                R.anim.loading_image);
    }

    private void addListener() {
        changeAllIv.setOnClickListener(this);
        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        iv3.setOnClickListener(this);
        iv4.setOnClickListener(this);
        iv5.setOnClickListener(this);
        iv6.setOnClickListener(this);
        iv7.setOnClickListener(this);
        iv8.setOnClickListener(this);
        iv9.setOnClickListener(this);

        // Each cell shows the shared placeholder until its first rendered image arrives.
        iv1.setImageDrawable(WaterfallScrollView.loadingDrawable);
        iv2.setImageDrawable(WaterfallScrollView.loadingDrawable);
        iv3.setImageDrawable(WaterfallScrollView.loadingDrawable);
        iv4.setImageDrawable(WaterfallScrollView.loadingDrawable);
        iv5.setImageDrawable(WaterfallScrollView.loadingDrawable);
        iv6.setImageDrawable(WaterfallScrollView.loadingDrawable);
        iv7.setImageDrawable(WaterfallScrollView.loadingDrawable);
        iv8.setImageDrawable(WaterfallScrollView.loadingDrawable);
        iv9.setImageDrawable(WaterfallScrollView.loadingDrawable);

        refresh1.setImageDrawable(refreshDrawable);
        refresh2.setImageDrawable(refreshDrawable);
        refresh3.setImageDrawable(refreshDrawable);
        refresh4.setImageDrawable(refreshDrawable);
        refresh5.setImageDrawable(refreshDrawable);
        refresh6.setImageDrawable(refreshDrawable);
        refresh7.setImageDrawable(refreshDrawable);
        refresh8.setImageDrawable(refreshDrawable);
        refresh9.setImageDrawable(refreshDrawable);

        // Registered here and unregistered in onDestroy; replies broadcast before this point are
        // not received.
        mIvReceiver = new UpdateIvReceiver();
        IntentFilter mFilter = new IntentFilter(
                "com.app.choumei.OneKeyChangeActivity.UpdateImgAction");
        registerReceiver(mIvReceiver, mFilter);
    }

    /**
     * Stays 1 until the first onResume has sent the initial ChangeAll request, then becomes 2, so
     * returning to this screen does not reshuffle the grid.
     */
    int flag = 1;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("OneKeyChangeActivity");
        MobclickAgent.onResume(this);
        comfirmChange(true);
        if (flag == 1) {
            Intent intent = new Intent(
                    "com.app.choumei.ChangeFragment.OneKeyChangeAction");
            intent.putExtra("ChangeType", OneKeyChangeActivity.ChangeAll);
            // Sends the list picked in getCenterView, so getCenterView must have run before the
            // first onResume.
            intent.putExtra("OneKeyChange", randomHairList);
            sendBroadcast(intent);
            flag = 2;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OneKeyChangeActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in addListener; after this, no replies reach the cells.
        unregisterReceiver(mIvReceiver);
        // The bitmaps are recycled before the empty layout below drops the views from the window.
        for (int i = 0; i < imgViews.size(); i++) {
            imgViews.get(i).recycleBitmap();
        }
        setContentView(R.layout.layout_null);
        System.gc();
    }

    @Override
    public void onClick(View v) {
        // Built up front with the shared request action, which every cell case and the change-all
        // case send; the capture case replaces it with an explicit intent.
        Intent intent = new Intent(
                "com.app.choumei.ChangeFragment.OneKeyChangeAction");
        switch (v.getId()) {
            case R.id.change_allIv:
                MobclickAgent.onEvent(this, "百变换一换调用",
                        "百变换一换调用");
                intent.putExtra("ChangeType", OneKeyChangeActivity.ChangeAll);
                // A fresh set of nine picks replaces the list, and the loading overlay covers the
                // grid until the reply for index 8 comes back.
                randomHairList = mDbUtils.getNineRandomHairTry(ds, this);
                intent.putExtra("OneKeyChange", randomHairList);
                sendBroadcast(intent);
                loadingShow();
                break;
            case R.id.img1:
                // The cell cases differ only in Index (0 for img1 up to 8 for img9) and in which
                // refresh icon spins; the receiver stops that icon when the reply for the same
                // index arrives.
                intent.putExtra("ChangeType", OneKeyChangeActivity.ChangeOne);
                intent.putExtra("Index", 0);
                // Only one pick is drawn, and randomHairList is left unchanged.
                intent.putExtra("OneKeyChange", mDbUtils.getOneHairTry());
                refresh1.startAnimation(refreshAnimation);
                sendBroadcast(intent);
                break;
            case R.id.img2:
                intent.putExtra("ChangeType", OneKeyChangeActivity.ChangeOne);
                intent.putExtra("Index", 1);
                intent.putExtra("OneKeyChange", mDbUtils.getOneHairTry());
                refresh2.startAnimation(refreshAnimation);
                sendBroadcast(intent);
                break;
            case R.id.img3:
                intent.putExtra("ChangeType", OneKeyChangeActivity.ChangeOne);
                intent.putExtra("Index", 2);
                intent.putExtra("OneKeyChange", mDbUtils.getOneHairTry());
                refresh3.startAnimation(refreshAnimation);
                sendBroadcast(intent);
                break;
            case R.id.img4:
                intent.putExtra("ChangeType", OneKeyChangeActivity.ChangeOne);
                intent.putExtra("Index", 3);
                intent.putExtra("OneKeyChange", mDbUtils.getOneHairTry());
                refresh4.startAnimation(refreshAnimation);
                sendBroadcast(intent);
                break;
            case R.id.img5:
                intent.putExtra("ChangeType", OneKeyChangeActivity.ChangeOne);
                intent.putExtra("Index", 4);
                intent.putExtra("OneKeyChange", mDbUtils.getOneHairTry());
                refresh5.startAnimation(refreshAnimation);
                sendBroadcast(intent);
                break;
            case R.id.img6:
                intent.putExtra("ChangeType", OneKeyChangeActivity.ChangeOne);
                intent.putExtra("Index", 5);
                intent.putExtra("OneKeyChange", mDbUtils.getOneHairTry());
                refresh6.startAnimation(refreshAnimation);
                sendBroadcast(intent);
                break;
            case R.id.img7:
                intent.putExtra("ChangeType", OneKeyChangeActivity.ChangeOne);
                intent.putExtra("Index", 6);
                intent.putExtra("OneKeyChange", mDbUtils.getOneHairTry());
                refresh7.startAnimation(refreshAnimation);
                sendBroadcast(intent);
                break;
            case R.id.img8:
                intent.putExtra("ChangeType", OneKeyChangeActivity.ChangeOne);
                intent.putExtra("Index", 7);
                intent.putExtra("OneKeyChange", mDbUtils.getOneHairTry());
                refresh8.startAnimation(refreshAnimation);
                sendBroadcast(intent);
                break;
            case R.id.img9:
                intent.putExtra("ChangeType", OneKeyChangeActivity.ChangeOne);
                // A reply for index 8 also triggers loadingHide in the receiver; when the overlay
                // is already hidden, the layout stays as it is.
                intent.putExtra("Index", 8);
                intent.putExtra("OneKeyChange", mDbUtils.getOneHairTry());
                refresh9.startAnimation(refreshAnimation);
                sendBroadcast(intent);
                break;
            case R.id.top_right_tv:
                MobclickAgent.onEvent(this, "百变9宫格调用",
                        "百变9宫格调用");
                // The refresh icons are hidden before the capture so they don't appear in the
                // saved image. They reappear in onResume, or at once if the capture fails.
                comfirmChange(false);
                // Every capture uses the same fixed path: HeadPortraitDir plus one constant name.
                StringBuilder sb = new StringBuilder(
                        UrlConst.HeadPortraitDir);
                sb.append("onekey_change_confirm");
                if (ImageUtils.getViewCapture(one_key_changeLl, sb.toString())) {
                    intent = new Intent(OneKeyChangeActivity.this,
                            OneKeyChangeConfirmedActivity.class);
                    intent.putExtra("Path", sb.toString());
                    intent.putExtra("Type", 0);
                    startActivity(intent);
                } else {
                    comfirmChange(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * true shows all nine refresh icons; false uses GONE, so the icons also take up no layout
     * space.
     */
    private void comfirmChange(boolean visibile) {
        if (visibile) {
            for (int i = 0; i < refreshViews.size(); i++) {
                refreshViews.get(i).setVisibility(View.VISIBLE);
            }
        } else {
            for (int i = 0; i < refreshViews.size(); i++) {
                refreshViews.get(i).setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected View getTopView() {
        // There is no separate top view; the title bar is part of the center layout.
        return null;
    }

    @Override
    protected View getCenterView() {
        // Builds the whole screen. It binds the loading overlay and sets up the grid and receiver.
        // It then picks the first nine hairstyles and shows the overlay until the request sent
        // from onResume is answered.
        View centerView = getLayoutInflater().inflate(R.layout.one_key_change,
                null);
        bottomView = (RelativeLayout) centerView.findViewById(R.id.bottomView);

        topView = (TopBarView) centerView.findViewById(R.id.topbar);
        topView.setTitle(getString(R.string.top_baibian));
        topView.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        topView.setRightBtnText("下一步");
        topView.setRightTextClickListener(this);
        loadingRl = (RelativeLayout) centerView
                .findViewById(R.id.loading_layout);
        loadingIv = (ImageView) loadingRl.findViewById(R.id.proccess_loadingIv);
        // The overlay spinner animates from creation on, but it is only seen while loadingRl is
        // visible.
        loadingIv
                .startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_image));
        initUp(centerView);
        addListener();
        mDbUtils = new HairDbUtils();
        ds = new DatabaseService(this);

        // The picks are made here but sent in onResume, which is why flag starts at 1.
        randomHairList = mDbUtils.getNineRandomHairTry(ds, this);
        loadingShow();
        return centerView;
    }

    /**
     * Receives the rendered image for one cell; it is registered without a handler, so it runs on
     * the main thread and can touch the views directly.
     */
    class UpdateIvReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing Index defaults to 0, so such a reply updates the first cell.
            int index = intent.getIntExtra("Index", 0);
            // Any index outside 0 to 8 is ignored, and the cells and animations stay unchanged.
            if (index < 0 || index >= imgViews.size()
                    || index >= refreshViews.size()) {
                return;
            }
            MyImageView myImageView = imgViews.get(index);
            // The cell's previous bitmap is recycled before the new image is set.
            myImageView.recycleBitmap();
            // The image is decoded for a target of a quarter of the screen width, so 270 px on a
            // display 1080 px wide.
            myImageView
                    .setMyBitmap(ImageUtils
                            .getImage(
                                    intent.getStringExtra("ImagePath"),
                                    getResources().getDisplayMetrics().widthPixels / 4));

            // Stops the spin that onClick started for this cell; if no animation was running, this
            // has no effect.
            refreshViews.get(index).clearAnimation();
            // the last cell finishing means the whole grid has been redrawn
            if (index == 8) {
                loadingHide();
            }

        }
    }
}
