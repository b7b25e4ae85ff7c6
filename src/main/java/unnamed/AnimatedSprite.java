/*
 * Draws a single image inside the node's box, centered across one axis and moved along the other
 * in equal steps, and cycles that image through the node's frame ids. init loads frame 0, update
 * swaps frames on a timer, and setSteps divides the free space along the axis by the step count,
 * so it needs an image already loaded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends LabelNode
{

    private Image image;
    private float steps;
    private float stepSize;
    public int offset;

    public final void paint(Graphics graphics)
    {
        if(image == null || !visible)
            return;
        if(orientation == 0)
        {
            int drawX = x + (width - image.getWidth() >> 1);
            int drawY = (int)(y + offset * stepSize);
            graphics.drawImage(image, drawX, drawY, 20);
            return;
        }
        if(orientation == 1)
        {
            int drawX = (int)(x + offset * stepSize);
            int drawY = y + (height - image.getHeight() >> 1);
            graphics.drawImage(image, drawX + offsetX, drawY, 20);
        }
    }

    public final void update(int dt)
    {
        // Nothing animates unless frame id 2 is set, because cycling runs from index 1 and needs a
        // second frame to move to.
        if(frameIds[2] == -1)
            return;
        frameTimer += dt;
        // switch frames every 200 ms, wrapping back to frame 1
        if(frameTimer >= 200L)
        {
            frameTimer = 0L;
            frameIndex++;
            if(frameIndex >= frameIds.length || frameIds[frameIndex] == -1)
                frameIndex = 1;
            image = UiManager.getInstance().getImage(frameIds[frameIndex]);
        }
    }

    public final boolean init(short params[])
    {
        if(!super.init(params))
            return false;
        image = UiManager.getInstance().getImage(frameIds[0]);
        return true;
    }

    public final void setSteps(int stepCount)
    {
        steps = stepCount;
        if(steps == 0.0F)
            steps = 1.0F;
        // With height 100, image height 20 and 4 steps, stepSize is 20, so paint draws offset 2 at
        // y + 40; a count of 0 becomes 1 so the division is never by zero.
        if(orientation == 0)
            stepSize = (height - image.getHeight()) / steps;
        else
        if(orientation == 1)
            stepSize = (width - image.getWidth()) / steps;
        else
            stepSize = 0.0F;
        offset = 0;
    }

    public final void setImage(short imageId)
    {
        image = UiManager.getInstance().getImage(imageId);
    }

    public int offsetX;
}
