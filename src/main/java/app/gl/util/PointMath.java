package app.gl.util;

public class PointMath{

	/**
	 * 旋转坐标
	 * 
	 * @param x
	 * @param y
	 * @param cx 旋转中心点
	 * @param cy
	 * @param angle 弧度
	 * @return 返回旋转后坐标（依次是坐标x和y）
	 */
	public static float[] rotatePoint(float x, float y, float cx, float cy,float angle) {
		float s = (float) Math.sin(angle);
		float c = (float) Math.cos(angle);
		// translate point back to origin:
        x -= cx;
        y -= cy;
        // rotate point
        float xnew = x * c + y * s;
        float ynew = x * -s + y * c;
        // translate point back:
        x = xnew + cx;
        y = ynew + cy;
		return new float[] { x, y };

	}
	
	
	
	/** 获取两点距离的平方 */
	public static float distanceSquared(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		return dx * dx + dy * dy;
	}

	
}
