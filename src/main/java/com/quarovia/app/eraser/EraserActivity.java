/*
 * Hosts the photo cutout editor: it loads one image into two stacked DrawingView layers, switches
 * the front layer between zoom, erase, auto, lasso and restore modes, and saves the result to the
 * public pictures folder. Tool buttons call setSelected and DrawingView.setMODE, and seek bars
 * feed offset, radius and threshold values into the front layer. The image is loaded only after
 * main_rel has been laid out, and every tool click before then is refused with a toast. A
 * first-run tutorial, stored as the needForTut preference, enables one tool at a time as
 * DrawingView reports each finished action. Erase and restore first show an interstitial ad when
 * one is loaded.
 */
package com.quarovia.app.eraser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quarovia.app.MainActivity;
import com.quarovia.app.MultiTouchListener;
import com.quarovia.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The activity is its own click listener, so onClick dispatches on view id for every tool, bar and
 * header button registered in initUI.
 */
public class EraserActivity extends Activity implements View.OnClickListener {

    /**
     * These buttons start disabled in tutorial mode and are enabled one by one by
     * showButtonsLayout and actionCompleted.
     */
    private ImageButton auto_btn, erase_btn, restore_btn;
    private ImageButton lasso_btn, zoom_btn, back_btn, save_btn, btn_up, undo_btn, redo_btn;
    /**
     * rel_up_btns is the expanded tool bar and rel_down_btns the collapsed one; showButtonsLayout
     * swaps them with slide animations.
     */
    private RelativeLayout main_rel, rel_color, rel_lasso, rel_zoom, rel_desc, rel_up_btns, rel_down_btns, rel_up, rel_down, rel_arrow_up, offset_seekbar_lay;
    private LinearLayout rel_auto, rel_instr;
    private LinearLayout rel_restore;
    /**
     * dv is the editable front layer, and onClick treats it as null until importImageFromUri has
     * run. dv1 sits behind it as a green-tinted copy that is visible only in restore mode.
     */
    private DrawingView dv, dv1;
    /**
     * Holds the bitmap taken from dv when saving; it is static, so it outlives this activity
     * instance and saveBitmap's worker thread reads it from here.
     */
    public static Bitmap bitmap;
    private TextView txt_desc, headertext;
    TextView txt_erase, txt_auto, txt_lasso, txt_restore, txt_zoom;
    TextView txt_erase1, txt_auto1, txt_lasso1, txt_restore1, txt_zoom1;
    /**
     * Three offset bars, one per tool panel, share one OffsetSeekListener, so moving any of them
     * sets the same offset on dv.
     */
    private SeekBar offset_seekbar, offset_seekbar1, offset_seekbar2;
    private SeekBar radius_seekbar, threshold_seekbar;
    /**
     * Parallel arrays indexed 0 erase, 1 auto, 2 lasso, 3 restore, 4 zoom; btnArr and txtArr are
     * the expanded bar and the arrays ending in 1 the collapsed bar, and setSelected styles both
     * rows at the same index together.
     */
    private View[] btnArr = new View[5];
    private View[] btnArr1 = new View[5];
    private TextView[] txtArr = new TextView[5];
    private TextView[] txtArr1 = new TextView[5];
    private LinearLayout lay_offset_seek, lay_threshold_seek, lay_lasso_cut;
    private Animation animSlideUp, animSlideDown, scale_anim;
    /**
     * Full path of the last saved file, or null after a failed write; saveBitmap's dismiss
     * listener reads it to choose its message.
     */
    String filename;
    SharedPreferences sharedpreferences;
    private static final String MyPREFERENCES = "MyPrefs";
    /**
     * True until the user finishes or skips the tutorial; read once in onCreate from the
     * needForTut preference, which defaults to true on first run.
     */
    private boolean isTutOpen;
    Typeface ttf1;
    private RelativeLayout inside_cut_lay, outside_cut_lay;
    /**
     * Created in onCreate and reloaded by requestNewInterstitial after each close, so erase and
     * restore can show an ad when one is ready.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar has to be removed and the window set full screen before setContentView,
        // because requestWindowFeature cannot be called once content has been set.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eraser);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        // Starts loading the first ad at once, so one may be ready by the time the user first taps
        // erase or restore.
        requestNewInterstitial();
        animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        scale_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim);
        ttf1 = Typeface.createFromAsset(getAssets(), "AdamGorry_Inline.ttf");
        Typeface ttf = Typeface.createFromAsset(getAssets(), "Aspergit.otf");
        // initUI has to run before the tutorial block below, because that block uses the button
        // and layout fields it fills.
        initUI();
        TextView txt_title = (TextView) findViewById(R.id.headertext);
        txt_title.setTypeface(ttf1);
        ((TextView) findViewById(R.id.txt_offset)).setTypeface(ttf, Typeface.BOLD);
        ((TextView) findViewById(R.id.txt_offset1)).setTypeface(ttf, Typeface.BOLD);
        ((TextView) findViewById(R.id.txt_offset2)).setTypeface(ttf, Typeface.BOLD);
        ((TextView) findViewById(R.id.txt_radius)).setTypeface(ttf, Typeface.BOLD);
        ((TextView) findViewById(R.id.txt_threshold)).setTypeface(ttf, Typeface.BOLD);
        ((TextView) findViewById(R.id.txt_inside)).setTypeface(ttf, Typeface.BOLD);
        ((TextView) findViewById(R.id.txt_outside)).setTypeface(ttf, Typeface.BOLD);
        txt_erase = (TextView) findViewById(R.id.txt_erase);
        txt_auto = (TextView) findViewById(R.id.txt_auto);
        txt_lasso = (TextView) findViewById(R.id.txt_lasso);
        txt_restore = (TextView) findViewById(R.id.txt_restore);
        txt_zoom = (TextView) findViewById(R.id.txt_zoom);
        txt_erase1 = (TextView) findViewById(R.id.txt_erase1);
        txt_auto1 = (TextView) findViewById(R.id.txt_auto1);
        txt_lasso1 = (TextView) findViewById(R.id.txt_lasso1);
        txt_restore1 = (TextView) findViewById(R.id.txt_restore1);
        txt_zoom1 = (TextView) findViewById(R.id.txt_zoom1);
        txt_erase.setTypeface(ttf, Typeface.BOLD);
        txt_auto.setTypeface(ttf, Typeface.BOLD);
        txt_lasso.setTypeface(ttf, Typeface.BOLD);
        txt_restore.setTypeface(ttf, Typeface.BOLD);
        txt_zoom.setTypeface(ttf, Typeface.BOLD);
        txt_erase1.setTypeface(ttf, Typeface.BOLD);
        txt_auto1.setTypeface(ttf, Typeface.BOLD);
        txt_lasso1.setTypeface(ttf, Typeface.BOLD);
        txt_restore1.setTypeface(ttf, Typeface.BOLD);
        txt_zoom1.setTypeface(ttf, Typeface.BOLD);

        // The preference file is kept so onBackPressed and DismissTutorialListener can write
        // needForTut as false later.
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        isTutOpen = sharedpreferences.getBoolean("needForTut", true);

        // Posted instead of called directly, so the import runs after main_rel has been measured;
        // importImageFromUri scales the image to main_rel's width and height, which read as zero
        // inside onCreate.
        main_rel.post(new ImportImageRunnable());
        // In tutorial mode only the collapsed bar and its up arrow are shown and every tool is
        // disabled. The user must open the bar first, and showButtonsLayout then enables erase as
        // the first step.
        if (isTutOpen == true) {
            rel_up_btns.setVisibility(View.GONE);
            rel_down_btns.setVisibility(View.VISIBLE);
            rel_arrow_up.setVisibility(View.VISIBLE);
            auto_btn.setEnabled(false);
            erase_btn.setEnabled(false);
            restore_btn.setEnabled(false);
            lasso_btn.setEnabled(false);
            zoom_btn.setEnabled(false);
            rel_up_btns.setEnabled(false);
            back_btn.setEnabled(false);
            save_btn.setEnabled(false);
            headertext.setText(getResources().getString(R.string.tutorial));
        }
    }

    /**
     * Looks up every view once and wires the listeners; onClick, setSelected and the seek bar
     * listeners all depend on the fields set here.
     */
    private void initUI() {
        rel_arrow_up = (RelativeLayout) findViewById(R.id.rel_arrow_up);
        rel_auto = (LinearLayout) findViewById(R.id.rel_auto);
        rel_color = (RelativeLayout) findViewById(R.id.rel_color);
        rel_restore = (LinearLayout) findViewById(R.id.rel_restore);
        rel_lasso = (RelativeLayout) findViewById(R.id.rel_lasso);
        rel_zoom = (RelativeLayout) findViewById(R.id.rel_zoom);
        rel_desc = (RelativeLayout) findViewById(R.id.rel_desc);
        rel_instr = (LinearLayout) findViewById(R.id.rel_instr);
        offset_seekbar_lay = (RelativeLayout) findViewById(R.id.offset_seekbar_lay);
        headertext = (TextView) findViewById(R.id.headertext);
        txt_desc = (TextView) findViewById(R.id.txt_desc);
        main_rel = (RelativeLayout) findViewById(R.id.main_rel);
        lay_threshold_seek = (LinearLayout) findViewById(R.id.lay_threshold_seek);
        lay_offset_seek = (LinearLayout) findViewById(R.id.lay_offset_seek);
        lay_lasso_cut = (LinearLayout) findViewById(R.id.lay_lasso_cut);
        inside_cut_lay = (RelativeLayout) findViewById(R.id.inside_cut_lay);
        outside_cut_lay = (RelativeLayout) findViewById(R.id.outside_cut_lay);
        undo_btn = (ImageButton) findViewById(R.id.btn_undo);
        redo_btn = (ImageButton) findViewById(R.id.btn_redo);
        btn_up = (ImageButton) findViewById(R.id.btn_up);
        rel_up_btns = (RelativeLayout) findViewById(R.id.rel_up_btns);
        rel_down_btns = (RelativeLayout) findViewById(R.id.rel_down_btns);
        rel_down = (RelativeLayout) findViewById(R.id.rel_down);
        rel_up = (RelativeLayout) findViewById(R.id.rel_up);
        auto_btn = (ImageButton) findViewById(R.id.auto_btn);
        erase_btn = (ImageButton) findViewById(R.id.erase_btn);
        restore_btn = (ImageButton) findViewById(R.id.restore_btn);
        lasso_btn = (ImageButton) findViewById(R.id.lasso_btn);
        zoom_btn = (ImageButton) findViewById(R.id.zoom_btn);
        back_btn = (ImageButton) findViewById(R.id.add_image_btn);
        save_btn = (ImageButton) findViewById(R.id.save_image_btn);
        rel_up.setOnClickListener(this);
        btn_up.setOnClickListener(this);
        rel_down.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        undo_btn.setOnClickListener(this);
        redo_btn.setOnClickListener(this);
        // Undo and redo stay disabled until DrawingView reports through the UndoRedoListener set
        // in importImageFromUri that there is a step to undo or redo.
        undo_btn.setEnabled(false);
        redo_btn.setEnabled(false);
        save_btn.setOnClickListener(this);
        erase_btn.setOnClickListener(this);
        auto_btn.setOnClickListener(this);
        lasso_btn.setOnClickListener(this);
        restore_btn.setOnClickListener(this);
        zoom_btn.setOnClickListener(this);
        inside_cut_lay.setOnClickListener(this);
        outside_cut_lay.setOnClickListener(this);
        // The order here fixes the index meaning shared by btnArr, btnArr1, txtArr and txtArr1,
        // which setSelected relies on to style matching entries in both rows.
        btnArr[0] = findViewById(R.id.erase_btn_lay);
        btnArr[1] = findViewById(R.id.auto_btn_lay);
        btnArr[2] = findViewById(R.id.lasso_btn_lay);
        btnArr[3] = findViewById(R.id.restore_btn_lay);
        btnArr[4] = findViewById(R.id.zoom_btn_lay);
        btnArr1[0] = findViewById(R.id.erase_btn_lay1);
        btnArr1[1] = findViewById(R.id.auto_btn_lay1);
        btnArr1[2] = findViewById(R.id.lasso_btn_lay1);
        btnArr1[3] = findViewById(R.id.restore_btn_lay1);
        btnArr1[4] = findViewById(R.id.zoom_btn_lay1);
        txtArr[0] = (TextView) findViewById(R.id.txt_erase);
        txtArr[1] = (TextView) findViewById(R.id.txt_auto);
        txtArr[2] = (TextView) findViewById(R.id.txt_lasso);
        txtArr[3] = (TextView) findViewById(R.id.txt_restore);
        txtArr[4] = (TextView) findViewById(R.id.txt_zoom);
        txtArr1[0] = (TextView) findViewById(R.id.txt_erase1);
        txtArr1[1] = (TextView) findViewById(R.id.txt_auto1);
        txtArr1[2] = (TextView) findViewById(R.id.txt_lasso1);
        txtArr1[3] = (TextView) findViewById(R.id.txt_restore1);
        txtArr1[4] = (TextView) findViewById(R.id.txt_zoom1);

        offset_seekbar = (SeekBar) findViewById(R.id.offset_seekbar);
        offset_seekbar1 = (SeekBar) findViewById(R.id.offset_seekbar1);
        offset_seekbar2 = (SeekBar) findViewById(R.id.offset_seekbar2);
        // A single listener instance serves all three offset bars, since every one of them writes
        // to the same dv offset.
        OffsetSeekListener osl = new OffsetSeekListener();
        offset_seekbar.setOnSeekBarChangeListener(osl);
        offset_seekbar1.setOnSeekBarChangeListener(osl);
        offset_seekbar2.setOnSeekBarChangeListener(osl);
        radius_seekbar = (SeekBar) findViewById(R.id.radius_seekbar);
        radius_seekbar.setOnSeekBarChangeListener(new RadiusSeekListener());
        threshold_seekbar = (SeekBar) findViewById(R.id.threshold_seekbar);
        threshold_seekbar.setOnSeekBarChangeListener(new ThresholdSeekListener());

    }

    @Override
    public void onClick(View v) {

        // dv stays null until the posted import has run, so every button except back is refused
        // with a warning until then; back can still close the screen.
        if (dv == null && v.getId() != R.id.add_image_btn) {
            Toast.makeText(this, getResources().getString(R.string.import_img_warning), Toast.LENGTH_SHORT).show();
        } else {

            switch (v.getId()) {
                // Choosing inside or outside cut shows the offset bar and stops the pulse
                // animation that actionCompleted starts on both choices when the tutorial reaches
                // that step.
                case R.id.inside_cut_lay:
                    offset_seekbar_lay.setVisibility(View.VISIBLE);
                    dv.enableInsideCut(true);
                    inside_cut_lay.clearAnimation();
                    outside_cut_lay.clearAnimation();

                    break;

                case R.id.outside_cut_lay:
                    offset_seekbar_lay.setVisibility(View.VISIBLE);
                    dv.enableInsideCut(false);
                    inside_cut_lay.clearAnimation();
                    outside_cut_lay.clearAnimation();

                    break;

                // Zoom mode turns off touch editing on dv and gives touches to a new
                // MultiTouchListener on main_rel, so pinch and drag move the whole stacked view
                // instead of changing pixels.
                case R.id.zoom_btn:
                    dv.enableTouchClear(false);
                    MultiTouchListener listener = new MultiTouchListener();
                    main_rel.setOnTouchListener(listener);
                    setSelected(R.id.zoom_btn_lay, true);
                    // Mode numbers used with setMODE here: 0 zoom, 1 erase, 2 auto, 3 lasso, 4
                    // restore; actionCompleted checks the same numbers when dv reports a finished
                    // action.
                    dv.setMODE(0);
                    dv.invalidate();
                    showButtonsLayout(false);
                    if (isTutOpen == true) {
                        rel_zoom.setVisibility(View.GONE);
                        txt_desc.setText(getResources().getString(R.string.zoom_pinch));
                        rel_desc.setVisibility(View.VISIBLE);
                        zoom_btn.clearAnimation();
                        // In the tutorial, lifting the finger after zooming is the last step; the
                        // callback shows the closing instruction dialog.
                        listener.setOnTouchCallbackListener(new ZoomTutorialCallback());
                    }
                    break;
                case R.id.rel_up:
                case R.id.btn_up:
                    showButtonsLayout(true);
                    break;
                case R.id.rel_down:
                    showButtonsLayout(false);
                    break;
                case R.id.erase_btn:
                    // When an ad is ready, switching to erase waits until the ad is closed; this
                    // listener takes the place of the one requestNewInterstitial set, and its
                    // first call loads the next ad. The steps inside must match the else branch
                    // below.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                requestNewInterstitial();
                                setSelected(R.id.erase_btn_lay, true);
                                dv.enableTouchClear(true);
                                // Clearing main_rel's touch listener undoes zoom mode, so touches
                                // reach dv again for erasing.
                                main_rel.setOnTouchListener(null);
                                dv.setMODE(1);
                                dv.invalidate();
                                showButtonsLayout(false);
                                if (isTutOpen == true) {
                                    rel_color.setVisibility(View.GONE);
                                    txt_desc.setText(getResources().getString(R.string.drag_color));
                                    rel_desc.setVisibility(View.VISIBLE);
                                    erase_btn.clearAnimation();
                                }
                            }
                        });

                    } else {
                        setSelected(R.id.erase_btn_lay, true);
                        dv.enableTouchClear(true);
                        main_rel.setOnTouchListener(null);
                        dv.setMODE(1);
                        dv.invalidate();
                        showButtonsLayout(false);
                        if (isTutOpen == true) {
                            rel_color.setVisibility(View.GONE);
                            txt_desc.setText(getResources().getString(R.string.drag_color));
                            rel_desc.setVisibility(View.VISIBLE);
                            erase_btn.clearAnimation();
                        }
                    }

                    break;

                // Auto mode uses the threshold bar; setSelected shows the threshold panel and sets
                // offset_seekbar1 from dv's current offset.
                case R.id.auto_btn:
                    setSelected(R.id.auto_btn_lay, true);
                    dv.enableTouchClear(true);
                    main_rel.setOnTouchListener(null);
                    dv.setMODE(2);
                    dv.invalidate();
                    showButtonsLayout(false);
                    if (isTutOpen == true) {
                        rel_auto.setVisibility(View.GONE);
                        txt_desc.setText(getResources().getString(R.string.targate_drag));
                        rel_desc.setVisibility(View.VISIBLE);
                        auto_btn.clearAnimation();
                    }
                    break;

                // Lasso mode shows the inside and outside cut choices through setSelected; a cut
                // is applied only after one of them is tapped.
                case R.id.lasso_btn:
                    setSelected(R.id.lasso_btn_lay, true);
                    dv.enableTouchClear(true);
                    main_rel.setOnTouchListener(null);
                    dv.setMODE(3);
                    dv.invalidate();
                    showButtonsLayout(false);
                    if (isTutOpen == true) {
                        rel_lasso.setVisibility(View.GONE);
                        txt_desc.setText(getResources().getString(R.string.draw_lasso));
                        rel_desc.setVisibility(View.VISIBLE);
                        lasso_btn.clearAnimation();
                    }
                    break;

                // Same ad gating as erase: with an ad loaded, restore mode starts only in
                // onAdClosed, and both branches have to be changed together.
                case R.id.restore_btn:
                    if (mInterstitialAd.isLoaded()){
                        mInterstitialAd.show();
                        mInterstitialAd.setAdListener(new AdListener(){
                            @Override
                            public void onAdClosed() {
                                requestNewInterstitial();
                                setSelected(R.id.restore_btn_lay, true);
                                dv.enableTouchClear(true);
                                main_rel.setOnTouchListener(null);
                                // Restore is mode 4; setSelected has already made the tinted dv1
                                // layer visible behind dv for this mode.
                                dv.setMODE(4);
                                dv.invalidate();
                                showButtonsLayout(false);
                                if (isTutOpen == true) {
                                    rel_restore.setVisibility(View.GONE);
                                    txt_desc.setText(getResources().getString(R.string.drag_bw));
                                    rel_desc.setVisibility(View.VISIBLE);
                                    restore_btn.clearAnimation();
                                }
                            }
                        });
                    }else {
                        setSelected(R.id.restore_btn_lay, true);
                        dv.enableTouchClear(true);
                        main_rel.setOnTouchListener(null);
                        dv.setMODE(4);
                        dv.invalidate();
                        showButtonsLayout(false);
                        if (isTutOpen == true) {
                            rel_restore.setVisibility(View.GONE);
                            txt_desc.setText(getResources().getString(R.string.drag_bw));
                            rel_desc.setVisibility(View.VISIBLE);
                            restore_btn.clearAnimation();
                        }
                    }
                    break;
                case R.id.btn_undo:
                    // The dialog cannot be cancelled, which keeps the user from firing another
                    // undo while it is showing.
                    final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
                    ringProgressDialog.setCancelable(false);

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The undo is posted to the UI thread because it changes a view;
                                // the worker thread only waits 500 ms so the dialog stays up
                                // briefly before it is dismissed.
                                runOnUiThread(new UndoChangeRunnable());
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ringProgressDialog.dismiss();
                        }

                        class UndoChangeRunnable implements Runnable {

                            @Override
                            public void run() {
                                dv.undoChange();
                            }

                        }


                    }).start();

                    break;
                case R.id.btn_redo:
                    // Redo follows the same pattern as undo: a dialog that cannot be cancelled,
                    // the change posted to the UI thread, then a 500 ms wait before dismissal.
                    final ProgressDialog ringProgressDialog1 = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
                    ringProgressDialog1.setCancelable(false);

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                runOnUiThread(new RedoChangeRunnable());
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ringProgressDialog1.dismiss();
                        }

                        class RedoChangeRunnable implements Runnable {

                            @Override
                            public void run() {
                                dv.redoChange();
                            }

                        }


                    }).start();

                    break;
                case R.id.add_image_btn:

                    // Back only closes this activity; it is allowed even before an image has
                    // loaded.
                    finish();

                    break;

                case R.id.save_image_btn:

                    // The save button always writes PNG, which keeps transparent erased areas; the
                    // JPEG branch of saveBitmap is not reached from here.
                    bitmap = dv.getFinalBitmap();
                    saveBitmap(true);


                    break;

            }
        }


    }

    /**
     * Shown after a successful save. It offers two next steps, each of which starts another
     * activity: adding a background, or going to MainActivity with the extra main set to no.
     */
    private void initDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_save);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        ImageView layout_add_bg = (ImageView) dialog.findViewById(R.id.btn_add_bg);
        layout_add_bg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first, so it does not stay attached to this activity
                // while the next one starts.
                startActivity(new Intent(EraserActivity.this, AddBackgroundActivity.class));
            }
        });

        ImageView layout_superimpose = (ImageView) dialog.findViewById(R.id.btn_superimpase);
        layout_superimpose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(EraserActivity.this, MainActivity.class);
                intent.putExtra("main", "no");
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Runs the write on a background thread. The dialog's dismiss listener then shows the saved
     * path and opens the save options dialog, or tells that the save failed.
     */
    private void saveBitmap(final boolean inPNG) {
        // The progress dialog also times the result: the worker thread dismisses it after writing,
        // and the dismiss listener set at the end of this method reports success or failure.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "", getString(R.string.save_image_), true);
        ringProgressDialog.setCancelable(false);

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    // The leading slash is taken as a child name by File's parent and child
                    // constructor, so the folder is Superimpose inside DCIM; it is created if it
                    // does not exist.
                    File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Superimpose");

                    if (myDir.exists() || myDir.mkdirs()) {

                        // Named from the current time in milliseconds; for example 12345 gives
                        // Photo_12345.png. Saves made in different milliseconds therefore never
                        // share a name.
                        String timeStamp = "Photo_" + System.currentTimeMillis();
                        String filename;
                        if (inPNG) {
                            filename = timeStamp + ".png";
                        } else {
                            filename = timeStamp + ".jpg";
                        }
                        // The field holds the full path, while the local variable of the same name
                        // holds only the file name; the dismiss listener reads the field.
                        EraserActivity.this.filename = myDir.getPath() + File.separator
                                + filename;
                        File file = new File(EraserActivity.this.filename);
                        FileOutputStream outputStream = null;
                        try {
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            outputStream = new FileOutputStream(file);
                            if (inPNG) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                                        outputStream);
                            } else {
                                // JPEG has no alpha channel, so the bitmap is first drawn over a
                                // white canvas; erased, transparent areas come out white and not
                                // black.
                                Bitmap tempBmp = Bitmap.createBitmap(bitmap.getWidth(),
                                        bitmap.getHeight(), bitmap.getConfig());
                                Canvas c = new Canvas(tempBmp);
                                c.drawColor(Color.WHITE);
                                c.drawBitmap(bitmap, 0, 0, null);
                                tempBmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                tempBmp.recycle();
                            }
                            outputStream.flush();
                            outputStream.close();
                            // Asks the media scanner to index the new file, so it appears in
                            // gallery apps without a rescan.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(file)));
                        } catch (Exception e) {
                            // A failed write clears the path, so the dialog's dismiss listener
                            // tells the user that nothing was saved.
                            e.printStackTrace();
                            EraserActivity.this.filename = null;
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException closeError) {
                                }
                            }
                        }

                        // The one-second wait gives the main thread time to attach the dismiss
                        // listener below before the dialog is dismissed, and keeps the saving
                        // message on screen.
                        Thread.sleep(1000);
                        ringProgressDialog.dismiss();
                    } else {
                        // When the folder cannot be created, the dismiss listener is removed
                        // before dismissal, so the user sees only this message and no second one.
                        Log.d("", "Can't create directory to save image.");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Can't create directory to save image.",
                                        Toast.LENGTH_LONG).show();
                                // Runs after saveBitmap has set the dismiss listener, which is
                                // for a finished write only.
                                ringProgressDialog.setOnDismissListener(null);
                                ringProgressDialog.dismiss();
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }

        }).start();

        // This is set after the thread starts, and the thread's one-second sleep lets it be in
        // place before dismiss. It reads the filename field: null means the write failed;
        // otherwise the path is shown and the save options dialog opens.
        ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (filename == null) {
                    Toast.makeText(getApplicationContext(), "Can't save image.", Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(getApplicationContext(), getString(R.string.saved) + " " + filename,
                        Toast.LENGTH_SHORT).show();
                initDialog();
            }
        });

    }

    /**
     * During the tutorial, back asks first; skip stores needForTut as false so the tutorial never
     * returns, then closes the screen, and continue just closes the prompt.
     */
    @Override
    public void onBackPressed() {
        if (isTutOpen == true) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.tut_ext_title))
                    .setIcon(R.mipmap.icon)
                    .setMessage(getResources().getString(R.string.tut_ext_msg))

                    .setPositiveButton(getResources().getString(R.string.skip), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putBoolean("needForTut", false);
                            // commit writes the preference before finish returns, so the next
                            // launch reads false.
                            editor.commit();
                            finish();
                        }
                    })

                    .setNegativeButton(getResources().getString(R.string.cont), null).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Used by the OK button of the closing tutorial dialog; it ends the tutorial the same way skip
     * does in onBackPressed.
     */
    class DismissTutorialListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("needForTut", false);
            editor.commit();
            finish();
        }
    }


    /**
     * The zoom step is the last tutorial step; on the first finger lift after zooming it restores
     * the collapsed bar, hides the hint and shows the dialog whose OK ends the tutorial.
     */
    class ZoomTutorialCallback implements MultiTouchListener.TouchCallbackListener{
        @Override
        public void onTouchUpCallback(View view) {
            rel_down_btns.setVisibility(View.VISIBLE);
            rel_up_btns.setVisibility(View.GONE);
            rel_desc.setVisibility(View.GONE);
            final Dialog dialog = new Dialog(EraserActivity.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.instructiondialog);
            Button ok = (Button) dialog.findViewById(R.id.ok);
            ok.setOnClickListener(new DismissTutorialListener());
            dialog.show();
        }

        @Override
        public void onTouchCallback(View view) {

        }
    }

    /**
     * Opens or collapses the tool bar. Opening slides rel_up_btns in only if it is not already
     * visible. Collapsing is skipped in tutorial mode, so the bar stays open while the user works
     * through the steps.
     */
    private void showButtonsLayout(boolean open) {
        if (open) {
            if (rel_up_btns.getVisibility() != View.VISIBLE) {
                rel_up_btns.setVisibility(View.VISIBLE);
                rel_up_btns.startAnimation(animSlideUp);
                // The listener is set after startAnimation; this still works because the animation
                // starts on a later frame, so its end callback still reaches this listener.
                animSlideUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rel_down_btns.setVisibility(View.INVISIBLE);
                        // Opening the bar is the first tutorial step: the arrow hint is hidden,
                        // the erase hint is shown, and erase is enabled with a pulse to mark the
                        // next tap.
                        if (isTutOpen == true) {
                            rel_arrow_up.setVisibility(View.GONE);
                            rel_color.setVisibility(View.VISIBLE);
                            erase_btn.setEnabled(true);
                            erase_btn.startAnimation(scale_anim);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else {
            if (!isTutOpen) {
                if (rel_up_btns.getVisibility() == View.VISIBLE) {
                    rel_up_btns.startAnimation(animSlideDown);
                    animSlideDown.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The collapsed bar is shown as soon as the slide-down starts, and the
                            // expanded bar is hidden only when it ends, so one bar is visible for
                            // the whole animation.
                            rel_down_btns.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            rel_up_btns.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Posted from onCreate so the import runs once main_rel has a size; the image Uri comes from
     * the intent that started this activity.
     */
    class ImportImageRunnable implements Runnable {

        @Override
        public void run() {
            importImageFromUri(getIntent().getData());
        }
    }

    /**
     * Builds both layers from one image scaled to fit main_rel, sets starting tool values, stacks
     * the layers and connects DrawingView's undo, redo and action callbacks. If the image cannot
     * be read, it shows a toast and closes the activity.
     */
    private void importImageFromUri(Uri imageUri) {
        dv = new DrawingView(this);
        dv1 = new DrawingView(this);

        try {
            // The tutorial always uses a bundled demo image, so the intent's Uri is only read
            // outside the tutorial.
            Bitmap bmp = isTutOpen ? BitmapFactory.decodeResource(getResources(),R.drawable.demo_img) : ImageUtils.getResampleImageBitmap(imageUri, this);
            bmp = ImageUtils.resizeBitmap(bmp, main_rel.getWidth(), main_rel.getHeight());
            dv.setImageBitmap(bmp);
            // dv1 gets a green-tinted copy of the same scaled bitmap, so both layers have the same
            // size and line up pixel for pixel.
            dv1.setImageBitmap(getGreenLayerBitmap(bmp));
            dv.enableTouchClear(false);
            dv.setMODE(0);
            dv.invalidate();
            // Setting progress calls the seek listeners: offset 500 gives setOffset(500 - 300 =
            // 200) and radius 18 gives setRadius(28). Threshold is applied only when a drag ends,
            // so the value 20 here does not call setThreshold.
            offset_seekbar.setProgress(500);
            radius_seekbar.setProgress(18);
            threshold_seekbar.setProgress(20);

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Can't open image.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        RelativeLayout rel = (RelativeLayout) findViewById(R.id.main_rel_parent);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rel.getLayoutParams();
        lp.addRule(RelativeLayout.END_OF);
        // dv1 is added before dv, so it is drawn underneath; the scale is reset to 1 so a fresh
        // image starts unzoomed.
        main_rel.removeAllViews();
        main_rel.setScaleX(1.0f);
        main_rel.setScaleY(1.0f);
        main_rel.addView(dv1);
        main_rel.addView(dv);
        rel.setLayoutParams(lp);
        // dv1 is shown only behind dv in restore mode and never takes edits, so touch editing
        // stays off for it.
        dv1.setMODE(5);
        dv1.enableTouchClear(false);
        dv.invalidate();
        dv1.setVisibility(View.GONE);
        // Both branches of each callback make the same call, and the enable flag decides the
        // button state; setBGDrawable posts to the UI thread, so DrawingView may call these from
        // any thread.
        dv.setUndoRedoListener(new DrawingView.UndoRedoListener() {
            @Override
            public void enableUndo(boolean enable) {
                if (enable) {
                    setBGDrawable(undo_btn, R.drawable.undo_selector, enable);
                } else {
                    setBGDrawable(undo_btn, R.drawable.undo_selector, enable);
                }
            }

            @Override
            public void enableRedo(boolean enable) {
                if (enable) {
                    setBGDrawable(redo_btn, R.drawable.redo_selector, enable);
                } else {
                    setBGDrawable(redo_btn, R.drawable.redo_selector, enable);
                }
            }
        });

        // In the tutorial every finished action moves to the next step. Otherwise only mode 5 is
        // handled, by hiding the offset bar that choosing inside or outside cut showed.
        if (isTutOpen) {
            dv.setActionListener(new DrawingView.ActionListener() {
                @Override
                public void onActionCompleted(int mode) {
                    actionCompleted(mode);
                }
            });
        } else {
            dv.setActionListener(new DrawingView.ActionListener() {
                @Override
                public void onActionCompleted(final int mode) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if(mode==5) {
                                offset_seekbar_lay.setVisibility(View.GONE);
                            }
                        }
                    });

                }
            });
        }

    }

    /**
     * Moves the tutorial forward from the mode dv reports: 1 erase leads to auto, 2 auto to lasso,
     * 5 to the inside and outside cut choices, 3 to restore, and 4 restore to zoom. Each step
     * disables the tool just used and pulses the next one.
     */
    private void actionCompleted(final int mode) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mode == 2) {
                    rel_desc.setVisibility(View.GONE);
                    rel_lasso.setVisibility(View.VISIBLE);
                    lasso_btn.startAnimation(scale_anim);
                    lasso_btn.setEnabled(true);
                    auto_btn.setEnabled(false);
                }
                if (mode == 1) {
                    rel_desc.setVisibility(View.GONE);
                    rel_auto.setVisibility(View.VISIBLE);
                    auto_btn.startAnimation(scale_anim);
                    auto_btn.setEnabled(true);
                    erase_btn.setEnabled(false);
                }
                if (mode == 4) {
                    rel_desc.setVisibility(View.GONE);
                    rel_zoom.setVisibility(View.VISIBLE);
                    zoom_btn.startAnimation(scale_anim);
                    zoom_btn.setEnabled(true);
                    restore_btn.setEnabled(false);
                }
                if (mode == 3) {
                    rel_instr.setVisibility(View.GONE);
                    rel_restore.setVisibility(View.VISIBLE);
                    restore_btn.startAnimation(scale_anim);
                    restore_btn.setEnabled(true);
                    lasso_btn.setEnabled(false);
                }
                // Mode 5 hides the lasso hint and shows the cut instructions, with both cut
                // choices pulsing until one is tapped in onClick.
                if (mode == 5) {
                    rel_desc.setVisibility(View.GONE);
                    rel_instr.setVisibility(View.VISIBLE);
                    outside_cut_lay.startAnimation(scale_anim);
                    inside_cut_lay.startAnimation(scale_anim);
                    offset_seekbar_lay.setVisibility(View.GONE);
                }

            }


        });

    }

    /**
     * Runs on the UI thread so callers on any thread can update the button; it sets both the
     * background and the enabled state together.
     */
    public void setBGDrawable(final ImageView view, final int resourceId, final boolean enable) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                view.setBackgroundResource(resourceId);
                view.setEnabled(enable);
            }
        });

    }

    /**
     * Copies the source and paints translucent green over every pixel, including transparent ones;
     * alpha 80 of 255 gives about a 31 percent green wash over the picture.
     */
    public Bitmap getGreenLayerBitmap(Bitmap source) {
        int w, h;
        w = source.getWidth();
        h = source.getHeight();

        Bitmap greenLayer = Bitmap.createBitmap(w, h, source.getConfig());
        Canvas canvas = new Canvas(greenLayer);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawPaint(paint);

        return greenLayer;
    }

    /**
     * Marks the tool whose layout id matches in both rows and clears the rest; with update false
     * every entry is cleared. It then shows that tool's panel and header, syncs the offset bar,
     * sets dv1's visibility and passes the current zoom scale to dv.
     */
    public void setSelected(int id, boolean update) {
        for (int i = 0; i < btnArr.length; i++) {
            if (btnArr[i].getId() == id) {
                if (update) {
                    btnArr[i].setBackgroundColor(getResources().getColor(R.color.selected));
                    btnArr1[i].setBackgroundColor(getResources().getColor(R.color.selected));
                    txtArr[i].setTextColor(Color.WHITE);
                    txtArr1[i].setTextColor(Color.WHITE);
                } else {

                    btnArr[i].setBackgroundColor(Color.TRANSPARENT);
                    btnArr1[i].setBackgroundColor(Color.TRANSPARENT);
                    txtArr[i].setTextColor(Color.BLACK);
                    txtArr1[i].setTextColor(Color.BLACK);
                }
            } else {
                btnArr[i].setBackgroundColor(Color.TRANSPARENT);
                btnArr1[i].setBackgroundColor(Color.TRANSPARENT);
                txtArr[i].setTextColor(Color.BLACK);
                txtArr1[i].setTextColor(Color.BLACK);
            }
        }
        if (id == R.id.erase_btn_lay) {
            // The bar position is the inverse of OffsetSeekListener's mapping: an offset of 200
            // gives progress 500. Because setting progress calls the listener again, dv's offset
            // is written back unchanged.
            offset_seekbar.setProgress(dv.getOffset() + 300);
            lay_offset_seek.setVisibility(View.VISIBLE);
            lay_threshold_seek.setVisibility(View.GONE);
            lay_lasso_cut.setVisibility(View.GONE);
            headertext.setText(getResources().getString(R.string.erase));

        }
        if (id == R.id.auto_btn_lay) {
            offset_seekbar1.setProgress(dv.getOffset() + 300);
            lay_offset_seek.setVisibility(View.GONE);
            lay_threshold_seek.setVisibility(View.VISIBLE);
            lay_lasso_cut.setVisibility(View.GONE);
            headertext.setText(getResources().getString(R.string.auto));

        }
        if (id == R.id.lasso_btn_lay) {
            offset_seekbar2.setProgress(dv.getOffset() + 300);
            lay_offset_seek.setVisibility(View.GONE);
            lay_threshold_seek.setVisibility(View.GONE);
            lay_lasso_cut.setVisibility(View.VISIBLE);
            headertext.setText(getResources().getString(R.string.lasso));

        }
        if (id == R.id.restore_btn_lay) {
            offset_seekbar.setProgress(dv.getOffset() + 300);
            lay_offset_seek.setVisibility(View.VISIBLE);
            lay_threshold_seek.setVisibility(View.GONE);
            lay_lasso_cut.setVisibility(View.GONE);
            headertext.setText(getResources().getString(R.string.restore));

        }

        if (id == R.id.zoom_btn_lay) {
            lay_offset_seek.setVisibility(View.GONE);
            lay_threshold_seek.setVisibility(View.GONE);
            lay_lasso_cut.setVisibility(View.GONE);
            headertext.setText(getResources().getString(R.string.zoom));

        }

        // The tinted dv1 layer shows only in restore mode, so the user can see what restoring
        // would bring back; every other mode hides it.
        if (id == R.id.restore_btn_lay)
            dv1.setVisibility(View.VISIBLE);
        else
            dv1.setVisibility(View.GONE);

        // For every tool except zoom, dv is told main_rel's current scale, set by any earlier
        // pinch zoom, before editing starts.
        if (id != R.id.zoom_btn_lay) {
            dv.updateOnScale(main_rel.getScaleX());
        }
    }


    /**
     * Returns true only when an active network exists and is connected; a missing network gives a
     * null NetworkInfo and therefore false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Maps bar progress to an offset by subtracting 300, so progress 0 gives -300 and 500 gives
     * 200; it redraws dv on every change, both from drags and from setProgress.
     */
    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            dv.setOffset(progress - 300);
            dv.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * The threshold is applied only when the user lets go, not during the drag, and is progress
     * plus 10, so the lowest threshold is 10.
     */
    class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            dv.setThreshold(seekBar.getProgress() + 10);
        }
    }

    /**
     * Radius is progress plus 10, so the smallest radius is 10; dv is redrawn on each change so
     * the new brush size shows at once.
     */
    class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            dv.setRadius(progress + 10);
            dv.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Loads the next ad and puts back a listener that only calls the base methods. Erase and
     * restore later replace it when they show an ad, and their onAdClosed calls this method again,
     * which loads the following ad.
     */
    private void requestNewInterstitial() {
        AdRequest ownRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("B64711945EC3737BEB140C7C7DFAC380")
                .addTestDevice("530A777D30FC1934BBBE3000AC58806B")
                .build();
        mInterstitialAd.loadAd(ownRequest);
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }


        });
    }
}
