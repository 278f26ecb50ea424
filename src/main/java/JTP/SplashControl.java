/*
 * Shows loading progress as a bar drawn over the startup splash screen, advancing one step per
 * updateProgress call until totalSteps is reached. The constructor fetches the splash screen and
 * its graphics once. Each update redraws the splash image, then a filled bar along the top sized
 * to the completed fraction. Without a splash screen, each update prints a dot instead.
 */
package JTP;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.SplashScreen;
import java.awt.image.BufferedImage;
import java.security.AccessControlException;

public class SplashControl {
    private SplashScreen splash;
    private BufferedImage splashImage;
    
    private Color progressColor;
    
    private int totalSteps;
    private int currentStep;
    private int progressHeight;
    
    private Graphics2D g;
        
    public SplashControl(int totalSteps, Color progressColor, int progressHeight) {
        try {
            // Yields null when no splash screen was shown; a denied access also leaves splash
            // null.
            splash = SplashScreen.getSplashScreen();
        } catch(AccessControlException err) {
            System.out.println("Warning: Access denied to splash screen");
        }
        if (splash != null) {
            g = splash.createGraphics();
        }
        this.totalSteps = totalSteps;
        this.progressColor = progressColor;
        this.progressHeight = progressHeight;
        currentStep = 0;
    }

    public void updateProgress() {
        if (splash != null) {
            // With totalSteps zero or less this always returns, so the division below never sees
            // zero.
            if (g == null || currentStep >= totalSteps)
                return;
        
            ++currentStep;
        
            // The image is loaded on the first update and reused; after a failed load currentStep
            // has still advanced, and the next call retries.
            if (splashImage == null) {
                try {
                    splashImage = ImageLoader.loadImage(splash.getImageURL());
                } catch(Exception err) {
                    // can proceed without splash image
                    System.out.println("Warning: Could not load splash screen image");
                    return;
                }
            }
        
            g.drawImage(splashImage, null, 0, 0);
            g.setColor(progressColor);
            // Example: a 400-pixel-wide splash at step 3 of 8 gives round(400 * 0.375) = 150
            // pixels.
            g.fillRect(0, 0, (int)Math.round(splash.getSize().width*((double)currentStep/totalSteps)), progressHeight);
        
            g.setPaintMode();
        
            // Pushes the drawn overlay to the visible splash window.
            splash.update();
        } else {
            System.out.print('.');
        }
    }
}
