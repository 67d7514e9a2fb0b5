package com.norrefen;

import android.view.View;

/**
 * Drag shadow for the farm cells: the dragged view itself, as View.DragShadowBuilder draws it.
 */
public class MyDragShadowBuilder extends View.DragShadowBuilder {
    public MyDragShadowBuilder(View view) {
        super(view);
    }
}
