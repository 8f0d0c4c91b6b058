/*
 * Keeps the screen's width and height in inches in static fields and returns their diagonal.
 */
package amtb.han;

public class ScreenSize {

	public static float width;
	public static float height;
	
	public void setWidth(float width){
		ScreenSize.width = width;
	}
	
	public void setHeight(float height){
		ScreenSize.height = height;
	}
	
	public double getInch(){
		// Pythagoras: a width of 3 and a height of 4 give 5.0.
		return Math.sqrt((double)((width*width)+(height*height)));
	}
}
