/*
 * Checks that an image-type border survives a Parcel round trip inside an MVVideoImageRes. The
 * border is built from an asset path and attached to a photo, and the photo is written to a parcel
 * and read back. The copy must still report the IMAGE type and give a bitmap as wide as the
 * original's.
 */
package org.cynefen.slideshow.res.border;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.os.Parcel;

import org.cynefen.slideshow.utils.MVVideoImageRes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A photo's image frame crosses between screens inside its MVVideoImageRes. */
@RunWith(RobolectricTestRunner.class)
public class MVWBBorderResTest {

    @Test
    public void anImageFrameParcelledWithItsPhotoStillGivesItsPicture() {
        MVWBBorderRes border = new MVWBBorderRes();
        border.setName("frame");
        border.setBorderType(MVWBBorderRes.BorderType.IMAGE);
        border.setImagePath(RuntimeEnvironment.getApplication(), "effect_de/default_bg.png");
        MVVideoImageRes photo = new MVVideoImageRes();
        photo.border = border;

        Parcel parcel = Parcel.obtain();
        photo.writeToParcel(parcel, 0);
        // Reading has to start at the beginning of the written data, so the position is rewound
        // before the CREATOR reads.
        parcel.setDataPosition(0);
        MVWBBorderRes back = MVVideoImageRes.CREATOR.createFromParcel(parcel).getBorder();
        parcel.recycle();

        assertEquals(MVWBBorderRes.BorderType.IMAGE, back.getBorderType());
        Bitmap picture = back.getBorderBitmap();
        assertNotNull(picture);
        assertEquals(border.getBorderBitmap().getWidth(), picture.getWidth());
    }
}
