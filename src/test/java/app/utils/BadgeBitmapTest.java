/*
 * Renders tab-count badges with real Android graphics and compares their pixels. A 48 by 48 white
 * badge has a white outline and a transparent inside. Different counts up to 99 give different
 * images, while every count from 100 up draws the same image.
 */
package app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BadgeBitmapTest {

    private static Bitmap badge(int count) {
        return BadgeBitmap.createBadge(count, 48, 48, Color.WHITE, 4);
    }

    @Test
    public void badgeShowsTheCountAndOneSignAboveNinetyNine() {
        Bitmap five = badge(5);
        assertEquals(48, five.getWidth());
        assertEquals(Color.WHITE, five.getPixel(1, 24));        // the outline
        assertEquals(Color.TRANSPARENT, five.getPixel(8, 8));   // the cleared inside
        assertFalse(five.sameAs(badge(7)));
        assertFalse(badge(99).sameAs(badge(100)));
        assertTrue(badge(100).sameAs(badge(5000)));
    }
}
