package hot.com.hotskin.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import hot.com.hotskin.R;
import hot.com.hotskin.database.SkinScore;
import hot.com.hotskin.makeup.DrawUtils;

/**
 * Shows the face FaceDetectActivity captured (strCaptureFilePath) with make-up drawn where its
 * landmarks (ptLandmarks) put lips, cheeks and eyes. The back control returns RESULT_OK, so the
 * face screen goes on; the system back returns RESULT_CANCELED, which closes the face screen too.
 */
public class FaceAnalysisActivity extends Activity {

    /** The extra "skinscore"; bViewType false: a fresh capture. */
    private SkinScore mSkinScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_analysis);
        mSkinScore = (SkinScore) getIntent().getSerializableExtra("skinscore");

        Bitmap face = BitmapFactory.decodeFile(FaceDetectActivity.strCaptureFilePath);
        if (face != null) {
            Bitmap copy = face.copy(Bitmap.Config.ARGB_8888, true);
            face.recycle();
            DrawUtils d = new DrawUtils();
            d.init();
            d.draw(this, d.getMakeupList(), copy, FaceDetectActivity.ptLandmarks);
            ((ImageView) findViewById(R.id.img_face_makeup)).setImageBitmap(copy);
        }
        findViewById(R.id.btn_face_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
