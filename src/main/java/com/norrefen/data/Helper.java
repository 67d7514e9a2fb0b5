/*
 * Static helpers for a graph game built from Node, Graph, DrawView and Line. They add edges
 * together with their drawn lines, find nodes by their views, and find the THEIF node and its
 * EMPTY neighbours. They also choose a move that can reach an EXIT, recolour nodes to show the
 * moves from a selected node, and map the saved level preference to a level activity class. Every
 * decision compares a node's status and type strings from Constants. The lookups walk
 * graph.getNodes() in order and return the first match or null.
 */
package com.norrefen.data;

import android.content.SharedPreferences;
import android.widget.ImageView;

import com.norrefen.R;
import com.norrefen.levels.Level0Activity;
import com.norrefen.levels.Level10Activity;
import com.norrefen.levels.Level11Activity;
import com.norrefen.levels.Level1Activity;
import com.norrefen.levels.Level2Activity;
import com.norrefen.levels.Level3Activity;
import com.norrefen.levels.Level4Activity;
import com.norrefen.levels.Level5Activity;
import com.norrefen.levels.Level6Activity;
import com.norrefen.levels.Level7Activity;
import com.norrefen.levels.Level8Activity;
import com.norrefen.levels.Level9Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Helper {
    public static Float getXCenter(ImageView imageView){
        // getWidth() is an int, so /2 is integer division. Example: x=10.0 and width=31 give 10+15
        // = 25.0, not 25.5. The result is then boxed to Float.
        return  imageView.getX()+ imageView.getWidth()/2;
    }

    public static Float getYCenter(ImageView imageView){
        return  imageView.getY()+ imageView.getHeight()/2;
    }

    /**
     * The child is added only to the parent's list, so the edge is one-way. For both directions,
     * call again with the roles swapped. The line joins the two image centres at their current
     * positions, which read as 0 if the views are not yet laid out.
     */
    public static void addChildToNodeAndAddLineForDraw(Node parrentNode, Node child, DrawView drawView) {
        parrentNode.addChild(child);
        List<Line> tempLines = drawView.getLines();
        tempLines.add(new Line(Helper.getXCenter(parrentNode.getImage()),
                Helper.getYCenter(parrentNode.getImage()),
                Helper.getXCenter(child.getImage()),
                Helper.getYCenter(child.getImage())));
        drawView.setLines(tempLines);
    }

    /**
     * When skipLine is true, the edge is still added but no line is drawn.
     */
    public static void addChildToNodeAndAddLineForDraw(Node parrentNode, Node child, DrawView drawView, boolean skipLine) {
        parrentNode.addChild(child);
        if (!skipLine) {
            List<Line> tempLines = drawView.getLines();
            tempLines.add(new Line(Helper.getXCenter(parrentNode.getImage()),
                    Helper.getYCenter(parrentNode.getImage()),
                    Helper.getXCenter(child.getImage()),
                    Helper.getYCenter(child.getImage())));
            drawView.setLines(tempLines);
        }
    }

    public static Node getNodeByImage(ImageView imageView, Graph graph) {
        for (Node tempNode : graph.getNodes()) {
            // ImageView does not override equals, so this matches the exact view instance. Every
            // node must have an image, or this line throws NullPointerException.
            if (tempNode.getImage().equals(imageView)) {
                return tempNode;
            }
        }
        return null;
    }

    public static Node getNodeByHeroImage(ImageView imageView, Graph graph) {
        for (Node tempNode : graph.getNodes()) {
            // Unlike getNodeByImage, this skips nodes that have no hero image instead of throwing
            // on them.
            if (tempNode.getImageOfHero()!= null && tempNode.getImageOfHero().equals(imageView)) {
                return tempNode;
            }
        }
        return null;
    }

    public static Node getTheifNode(Graph graph) {
        for (Node tempNode : graph.getNodes()) {
            // If several nodes are THEIF, only the first in graph order is returned.
            if (tempNode.getStatus().equals(Constants.THEIF)) {
                return tempNode;
            }
        }
        return null;
    }

    /**
     * Returns true if any node in the list is of type EXIT. An empty list gives false.
     */
    public static boolean checkNodesForWin(List<Node> nodes) {
        for (Node tempNode : nodes) {
            if (tempNode.getType().equals(Constants.EXIT)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the neighbours whose status is EMPTY; neighbours marked THEIF or COP are left out.
     */
    public static List<Node> getNodesForTurnCheck(Node node) {
        List<Node> result = new ArrayList<>();
        for (Node tempNode : node.getNodes()) {
            if (tempNode.getStatus().equals(Constants.EMPTY)) {
                result.add(tempNode);
            }
        }
        return result;
    }

    /**
     * nodes must not be empty, or nextInt(0) throws IllegalArgumentException. A node with an EMPTY
     * neighbour of type EXIT wins over the random pick.
     */
    public static Node getBestNode(List<Node> nodes) {
        // The random pick is made first and serves as the fallback. Example: for [A,B,C] where
        // only C has an EMPTY EXIT neighbour, C is returned whatever index was drawn. If no node
        // qualifies, the drawn one is returned. When several qualify, the first in list order
        // wins.
        Node result = nodes.get(new Random().nextInt(nodes.size()));
        for (Node tempNode : nodes) {
            if (checkNodesForWin(Helper.getNodesForTurnCheck(tempNode))) {
                return tempNode;
            }
        }
        return result;
    }

    /**
     * Returns an empty list when there is no THEIF node. Check it is non-empty before passing it
     * to getBestNode.
     */
    public static List<Node> getNodesForTurn(Graph graph) {
        List<Node> result = new ArrayList<>();
        Node theifNode = getTheifNode(graph);
        if (theifNode != null) {
            for (Node tempNode : theifNode.getNodes()) {
                if (tempNode.getStatus().equals(Constants.EMPTY)) {
                    result.add(tempNode);
                }
            }
        }
        return result;
    }

    public static void showCopTurns(Node selectedPoint, Graph graph) {
        // Clearing first removes the highlights left by a previous selection before the new ones
        // are drawn.
        clearSelectedNodes(graph);
        for (Node tempNode : getNodesForCopTurn(selectedPoint)) {
            if (tempNode.getType().equals(Constants.EXIT)) {
                tempNode.getImage().setImageResource(R.drawable.exit_selected);
            } else {
                tempNode.getImage().setImageResource(R.drawable.ic_c_selected);
            }
        }
    }

    /**
     * Resets every node's icon by its type alone, whatever its status. This overwrites any icon
     * that changeStatus set, including the cleared foreground of EXIT nodes.
     */
    public static void clearSelectedNodes(Graph graph) {
        for (Node tempNode : graph.getNodes()) {
            if (tempNode.getType().equals(Constants.EXIT)) {
                tempNode.getImage().setImageResource(R.drawable.exit);
            } else {
                tempNode.getImage().setImageResource(R.drawable.ic_c_def);
            }
        }
    }

    private static List<Node> getNodesForCopTurn(Node selectedPoint) {
        List<Node> result = new ArrayList<>();
        for (Node tempNode : selectedPoint.getNodes()) {
            if (tempNode.getStatus().equals(Constants.EMPTY)) {
                result.add(tempNode);
            }
        }
        return result;
    }

    public static Class getLastLevel(SharedPreferences sharedPreferences) {
        // getString throws ClassCastException if the key holds a non-String value. Any string
        // other than "1" to "11", such as "0" or "12", falls back to Level0Activity.
        String lastLevel = sharedPreferences.getString(Constants.CURRENT_LEVEL_PREF, "0");
        switch (lastLevel) {
            case "1":
                return Level1Activity.class;
            case "2":
                return Level2Activity.class;
            case "3":
                return Level3Activity.class;
            case "4":
                return Level4Activity.class;
            case "5":
                return Level5Activity.class;
            case "6":
                return Level6Activity.class;
            case "7":
                return Level7Activity.class;
            case "8":
                return Level8Activity.class;
            case "9":
                return Level9Activity.class;
            case "10":
                return Level10Activity.class;
            case "11":
                return Level11Activity.class;
            default:
                return Level0Activity.class;
        }
    }
}
