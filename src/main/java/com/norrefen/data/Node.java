/*
 * Vertex of the game graph. It holds a name, a status (THEIF, COP or EMPTY; default EMPTY), a type
 * (NORMAL or EXIT; default NORMAL), a one-way neighbour list filled by addChild, and the
 * ImageViews that display it. The constructors that take an ImageView sync the view at once
 * through changeStatus and, for EXIT nodes, set the exit background, so the image must be non-null
 * there. changeStatus updates both the status and the icon, while setStatus changes only the
 * field.
 */
package com.norrefen.data;

import android.widget.ImageView;

import com.norrefen.R;

import java.util.ArrayList;
import java.util.List;

public class Node {
    private String name;
    private String status = Constants.EMPTY;
    private String type = Constants.NORMAL;
    /**
     * Neighbours are kept in insertion order. Duplicates are kept too, so adding the same child
     * twice lists it twice in every Helper scan.
     */
    private List<Node> nodes = new ArrayList<>();
    private ImageView image;
    private ImageView imageOfHero;

    public Node() {

    }


    public Node(String name) {
        this.name = name;
    }

    /**
     * This constructor leaves image null. Until setImage is called, changeStatus throws
     * NullPointerException for THEIF, for EMPTY, and for COP on an EXIT node.
     */
    public Node(String name, String status, String type) {
        this.name = name;
        this.status = status;
        this.type = type;
    }

    public Node(String name, String status, String type, ImageView image) {
        this.name = name;
        this.status = status;
        this.type = type;
        this.image = image;
        // this.type is assigned before this call because the COP and EMPTY branches check whether
        // the node is an EXIT.
        changeStatus(status);
        setExitBackground(type);
    }

    public Node(String name, String status, String type, ImageView image, ImageView imageOfHero) {
        this.name = name;
        this.status = status;
        this.type = type;
        this.image = image;
        this.imageOfHero = imageOfHero;
        changeStatus(status);
        setExitBackground(type);
    }

    public void addChild(Node node) {
        this.nodes.add(node);
    }

    private void setExitBackground(String type) {
        // This sets the background, not the image source, so the exit drawable stays visible after
        // changeStatus clears the foreground with resource 0.
        if (type.equals(Constants.EXIT)) {
            image.setBackgroundResource(R.drawable.exit);
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Node> getNodes() {
        return this.nodes;
    }

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    public ImageView getImage() {
        return this.image;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }

    public ImageView getImageOfHero() {
        return imageOfHero;
    }

    public void setImageOfHero(ImageView imageOfHero) {
        this.imageOfHero = imageOfHero;
    }

    public void changeStatus(String status) {
        // A status that matches no case changes neither the field nor the icon, and a null status
        // throws. Example: a NORMAL node set to COP keeps its current icon and only the field
        // changes. An EXIT node set to COP or EMPTY has its foreground cleared, so only its
        // background shows.
        switch (status) {
            case Constants.THEIF:
                this.image.setImageResource(R.drawable.ic_c_def);
                this.status = Constants.THEIF;
                break;
            case Constants.COP:
                if (this.type.equals(Constants.EXIT)) {
                    this.image.setImageResource(0);
                    this.status = Constants.COP;
                } else {
                    this.status = Constants.COP;
                }
                break;
            case Constants.EMPTY:
                if (this.type.equals(Constants.EXIT)) {
                    this.image.setImageResource(0);
                    this.status = Constants.EMPTY;
                } else {
                    this.image.setImageResource(R.drawable.ic_c_def);
                    this.status = Constants.EMPTY;
                }
                break;
        }
    }
}
