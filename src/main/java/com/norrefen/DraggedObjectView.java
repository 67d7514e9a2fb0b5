/*
 * Plain holder bundling the views of one draggable item (its parent layout, main image,
 * flying-money image, type label and lower image) with a string type tag; it has no logic, and its
 * setters store references exactly as given.
 */
package com.norrefen;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DraggedObjectView {
        private ImageView image;
        private RelativeLayout parent;
        /**
         * The type tag starts as the string "0" until setType replaces it; the setter accepts any
         * value, null included.
         */
        private String type = "0";
        private ImageView flyMoneyImage;
        private TextView typeTextView;
        private ImageView downImage;

        public RelativeLayout getParent() {
            return parent;
        }

        public void setParent(RelativeLayout parent) {
            this.parent = parent;
        }

        public ImageView getImage() {
            return image;
        }

        public void setImage(ImageView image) {
            this.image = image;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ImageView getFlyMoneyImage() {
            return flyMoneyImage;
        }

        public void setFlyMoneyImage(ImageView flyMoneyImage) {
            this.flyMoneyImage = flyMoneyImage;
        }

        public TextView getTypeTextView() {
            return typeTextView;
        }

        public void setTypeTextView(TextView typeTextView) {
            this.typeTextView = typeTextView;
        }

        public ImageView getDownImage() {
            return downImage;
        }

        public void setDownImage(ImageView downImage) {
            this.downImage = downImage;
        }
    }
