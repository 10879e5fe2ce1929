/*
 * Abstract clickable span whose subclasses supply onClick; link text is drawn without underline in
 * updateColor, a fixed default ARGB value unless the constructor is given one.
 */
package com.lenovo.smartedu.core.account.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.NonNull;

public abstract class AgreementClickableSpan extends ClickableSpan {
    public int updateColor = 0xFF0ED04B;

    public AgreementClickableSpan() {
        super();
    }

    public AgreementClickableSpan(int color) {
        this.updateColor = color;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The parent sets the default link styling first, so the two lines below replace its
        // underline and color.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(updateColor);
    }
}
