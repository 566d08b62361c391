/*
 * Once a second, hands a refresh of the Menu.serverTime label from Utils.getServerTime to the
 * Swing event thread, and stops when its thread is interrupted while sleeping.
 */
package gg.fenveza.ui.threads;

import gg.fenveza.ui.Menu;
import gg.fenveza.ui.utils.Utils;

import javax.swing.SwingUtilities;

public class ServerTime implements Runnable
{
    @Override
    public void run()
    {
        while (true)
        {
            SwingUtilities.invokeLater(() -> Menu.serverTime.setText(Utils.getServerTime()));
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }
}
