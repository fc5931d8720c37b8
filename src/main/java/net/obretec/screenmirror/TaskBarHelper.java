/*
 * Sets the window icon and the platform taskbar or dock icon in two separate attempts, so a
 * failure in one only prints a message.
 */
package net.obretec.screenmirror;

import java.awt.Image;
import java.awt.Taskbar;

import javax.swing.JFrame;

public class TaskBarHelper
{
    public static void setIconImage(JFrame frame, Image icon) //sets the frame icon and the taskbar icon
    {
        try
        {
        	frame.setIconImage(icon);
        }
        catch (Throwable e)
        {
            System.err.println("Could not set icon image.");
        }
        
        try
        {
        	// getTaskbar throws where the platform has no taskbar support. The separate try keeps
        	// the frame icon already set.
        	Taskbar.getTaskbar().setIconImage(icon);
        }
        catch (Throwable e)
        {
    	   System.err.println("Could not set taskbar icon.");
        }
    }
}
