package com.samsung.overmob.mygalaxy.catalogue.tmp;

import static com.samsung.overmob.mygalaxy.TestSupport.idleUntil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.TestSupport;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTmpTest {
    MainActivityV3 a;
    void shot(String name) throws Exception {
        for (int i = 0; i < 30; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50); }
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 720, 1280);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/cat-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    void open(String v) { a = Robolectric.buildActivity(MainActivityV3.class, new Intent().putExtra("action_extra_action", "deeplink").putExtra("action_extra_value", v)).setup().get(); }
    @Test public void shots() throws Exception {
        TestSupport.startStubs();
        open("CatalogueProductFragment?code=SM-G955F");
        idleUntil(() -> a.findViewById(R.id.catalogue_prod_doc_card) != null && a.findViewById(R.id.catalogue_prod_doc_card).getVisibility() == View.VISIBLE);
        shot("product");
        open("CatalogueSegmentFragment?id=1");
        idleUntil(() -> a.findViewById(R.id.catalogue_cat_list) != null && ((android.view.ViewGroup) a.findViewById(R.id.catalogue_cat_list)).getChildCount() > 0);
        shot("segment");
        open("CatalogueHomeFragment");
        idleUntil(() -> a.findViewById(R.id.catalogue_segments_list) != null && ((android.view.ViewGroup) a.findViewById(R.id.catalogue_segments_list)).getChildCount() > 0);
        shot("home");
        open("CatalogueSubCategoryFragment?id=111");
        idleUntil(() -> a.findViewById(R.id.catalogue_subcat_rv) != null && ((android.view.ViewGroup) a.findViewById(R.id.catalogue_subcat_rv)).getChildCount() > 0);
        shot("subcat");
        open("ProfilazioneFragment");
        idleUntil(() -> a.findViewById(R.id.prof_page_1) != null);
        shot("quiz");
    }
}
