/*
 * Opens the theme, font and bubble screens and the contact card as Robolectric activities, makes a
 * choice by clicking a list or grid entry, and checks that it lands in shared preferences and
 * shows on a screen opened afterwards. Every screen is built through open(), which adds a
 * drag_position extra of LEFT and idles once after setup. MainActivity.flagUpdate is static, so
 * setUp clears it and the tests expect a choice to set it again.
 */
package com.obdelia.message.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.ppamorim.dragger.DraggerPosition;
import com.obdelia.message.free.theme.TextViewIOS;
import com.obdelia.message.free.theme.TextViewSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        MainActivity.flagUpdate = false;
    }

    /**
     * The intent is aimed at the screen through the application context, so callers only supply
     * extras.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("drag_position", DraggerPosition.LEFT);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Phone.idle();
        return activity;
    }

    private static Intent contact() {
        return new Intent().putExtra("key_name", "Anna").putExtra("key_phone", "5550101");
    }

    /**
     * Grid position 1 saves AppThemeDark and hides the alpha bar; position 2 saves AppThemeCustom
     * and asks for a picture with ACTION_PICK. A picked uri is stored as a string in
     * key_uri_photo, and a cancelled pick with no data leaves the stored uri in place.
     */
    @Test
    public void aThemeIsSavedAndTheCustomPhotoAndAlphaApplyOnEveryScreen() {
        ActivityTheme theme = open(ActivityTheme.class, new Intent());
        GridView grid = theme.findViewById(R.id.gvTheme);
        assertEquals(13, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        assertEquals(R.style.AppThemeDark, Phone.preferences().getInt("key_theme", 0));
        assertTrue(MainActivity.flagUpdate);
        assertEquals("Configuration Theme completed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, theme.findViewById(R.id.seeAlpha).getVisibility());

        grid.performItemClick(null, 2, 2);
        assertEquals(R.style.AppThemeCustom, Phone.preferences().getInt("key_theme", 0));
        Intent pick = shadowOf(theme).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(theme).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("content://media/external/images/media/7", Phone.preferences().getString("key_uri_photo", null));
        shadowOf(theme).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("content://media/external/images/media/7", Phone.preferences().getString("key_uri_photo", null));

        SeekBar alpha = theme.findViewById(R.id.seeAlpha);
        assertEquals(View.VISIBLE, alpha.getVisibility());
        // Progress 40 gives an overlay alpha of 0.4 at once; the test calls onStopTrackingTouch
        // itself because setProgress does not, and key_alpha is checked only after that call.
        alpha.setProgress(40);
        assertEquals(0.4f, theme.findViewById(R.id.viewAlpha).getAlpha(), 0.001f);
        shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
        assertEquals(0.4f, Phone.preferences().getFloat("key_alpha", 0), 0.001f);

        // A screen opened later picks the custom theme and alpha back up: its overlay is visible
        // at 0.4.
        ActivityContact card = open(ActivityContact.class, contact());
        assertEquals(View.VISIBLE, card.findViewById(R.id.viewCustom).getVisibility());
        assertEquals(0.4f, card.findViewById(R.id.viewCustom).getAlpha(), 0.001f);
    }

    /**
     * The theme is written into preferences directly, before the card is built; this gradient
     * theme hides the overlay and shows gradien_yellow behind the card.
     */
    @Test
    public void aGradientThemeShowsItsPictureWithoutTheOverlay() {
        Phone.preferences().edit().putInt("key_theme", R.style.AppThemeCustomYellow).commit();
        ActivityContact card = open(ActivityContact.class, contact());
        assertEquals(View.GONE, card.findViewById(R.id.viewCustom).getVisibility());
        ImageView background = card.findViewById(R.id.imCustomContact);
        assertEquals(R.drawable.gradien_yellow, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    /**
     * Robolectric's legacy Typeface shadow keeps the description a typeface was made from; the
     * family name it reports is compared by suffix with a font file name.
     */
    private static String fontOf(TextView view) {
        Typeface typeface = view.getTypeface();
        return ((ShadowLegacyTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
    }

    @Test
    public void aFontIsListedSavedAndUsedByTheTextViews() {
        ActivityFont font = open(ActivityFont.class, new Intent());
        ListView list = font.findViewById(R.id.lvFont);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(fontOf(new TextViewIOS(font)).endsWith("Roboto-Light.ttf"));
        // The order of the two entries is not assumed; the index of bold-font.ttf is looked up
        // first.
        int bold = list.getAdapter().getItem(0).equals("bold-font.ttf") ? 0 : 1;
        list.performItemClick(null, bold, bold);
        assertEquals("bold-font.ttf", Phone.preferences().getString("key_pos_font", null));
        assertTrue(MainActivity.flagUpdate);
        // A TextViewIOS built after the choice takes the saved font.
        assertTrue(fontOf(new TextViewIOS(font)).endsWith("bold-font.ttf"));

        list.performItemClick(null, 1 - bold, 1 - bold);
        assertTrue(fontOf(new TextViewSetting(font)).endsWith("bold-font.ttf"));
    }

    @Test
    public void aBubbleColourIsSaved() {
        ActivityBubble bubble = open(ActivityBubble.class, new Intent());
        ListView list = bubble.findViewById(R.id.lvBubble);
        assertEquals(7, list.getAdapter().getCount());
        // The first of the seven entries stores red_dot, the value AdapterListContent turns into
        // the red bubble in RulesTest.
        list.performItemClick(null, 0, 0);
        assertEquals(R.drawable.red_dot, Phone.preferences().getInt("key_pos_bubble", 0));
        assertEquals("Configuration Bubble completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theContactCardShowsAndCallsTheNumber() {
        ActivityContact card = open(ActivityContact.class, contact());
        assertEquals("Anna", ((TextView) card.findViewById(R.id.tvNameContact)).getText().toString());
        assertEquals("5550101", ((TextView) card.findViewById(R.id.tvPhoneContact)).getText().toString());
        // Robolectric records the ACTION_CALL intent instead of dialing.
        card.findViewById(R.id.imCall).performClick();
        Intent call = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550101", call.getDataString());
        card.findViewById(R.id.tvSmsContact).performClick();
        assertTrue(card.isFinishing());
    }

    /**
     * An intent with no key_name or key_phone extras: the card falls back to No name, and the call
     * attempt only shows a toast.
     */
    @Test
    public void aCallWithoutANumberFails() {
        ActivityContact card = open(ActivityContact.class, new Intent());
        assertEquals("No name", ((TextView) card.findViewById(R.id.tvNameContact)).getText().toString());
        card.findViewById(R.id.imCall).performClick();
        assertEquals("Call fail...", ShadowToast.getTextOfLatestToast());
        assertFalse(card.isFinishing());
    }
}
