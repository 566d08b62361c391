/*
 * Empty JFrame subclass that adds no state or behaviour.
 */
package gg.fenveza.ui;

import javax.swing.JFrame;

public class Update extends JFrame {
}
