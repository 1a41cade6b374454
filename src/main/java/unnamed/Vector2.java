/*
 * Integer 2D vector with in-place addition and a dot product.
 */
package unnamed;

public final class Vector2 {
	public int offsetX;
	public int offsetY;
	
	public Vector2()
	{
		offsetY = 0;
		offsetX = 0;
	}
	
	/**
	 * With reset true the vector first becomes zero, so addVector(v, true) copies v.
	 */
	public final void add(int x,int y, boolean reset) {
		if(reset) {
			offsetX = offsetY = 0;
		}
		offsetX += x;
		offsetY += y;
	}

	public final void addVector(Vector2 vector, boolean reset) {
		add(vector.offsetX, vector.offsetY, reset);	
	}

	public final int dot(Vector2 another) {
		return ((offsetX*another.offsetX) + (offsetY* another.offsetY));
		
	}

	

}
