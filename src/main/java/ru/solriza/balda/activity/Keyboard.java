/*
 * Inflates either the English or the Russian on-screen keyboard layout, chosen by the language
 * code. setKeySize must be called after construction to make every key in the four rows square and
 * size its text. The Activity is kept only to measure the display for that sizing.
 */
package ru.solriza.balda.activity;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.solriza.balda.Library;
import ru.solriza.balda.R;
import ru.solriza.balda.Utils;

public class Keyboard {
    private View mKbd = null;
    private Activity mContext;
    private int lang = Library.TYPE_RU;
    /**
     * Upper bound in pixels for a key's side, so keys stay this size on wide screens.
     */
    public static final int MAX_KEY_SIZE = 172;

    /**
     * Any language other than Library.TYPE_EN falls back to the Russian layout.
     */
    public Keyboard(Activity context, int lang) {
        LayoutInflater inflater =
             (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.lang = lang;

        if(lang == Library.TYPE_EN)
            mKbd = inflater.inflate(R.layout.keyboard_en, null);
        else
            mKbd = inflater.inflate(R.layout.keyboard_ru, null);

        mContext = context;
    }

    public View getKeyboard() {
        return mKbd;
    }

    /**
     * Takes the key size from Utils.calcKeySize (eight keys across), caps it at MAX_KEY_SIZE and
     * applies it to rows vkbdRow1 to vkbdRow4.
     */
    public void setKeySize() {
        int keySize = Utils.calcKeySize(mContext, lang);
        if(keySize > MAX_KEY_SIZE) {
            keySize = MAX_KEY_SIZE;
        }

        LinearLayout row = (LinearLayout)mKbd.findViewById(R.id.vkbdRow1);
        setKeySizeForRow(row, keySize);

        row = (LinearLayout)mKbd.findViewById(R.id.vkbdRow2);
        setKeySizeForRow(row, keySize);

        row = (LinearLayout)mKbd.findViewById(R.id.vkbdRow3);
        setKeySizeForRow(row, keySize);

        row = (LinearLayout)mKbd.findViewById(R.id.vkbdRow4);
        setKeySizeForRow(row, keySize);
    }

    /**
     * Only TextView children are resized, and other children keep their size. The text size is set
     * in raw pixels at half the key side, so a 124 px key gets 62 px text.
     */
    private void setKeySizeForRow(LinearLayout row, int size) {
        int chCount = row.getChildCount();
        for(int i = 0; i < chCount; i++) {
            View child = row.getChildAt(i);
            if(child instanceof TextView) {
                TextView tv = (TextView)child;
                ViewGroup.LayoutParams tvParams = tv.getLayoutParams();
                tvParams.width = size;
                tvParams.height = size;
                tv.setLayoutParams(tvParams);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 2);
            }
        }
    }
}
