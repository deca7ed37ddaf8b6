/*
 * Table lookup of sine for 15-degree multiples from 0 to 90, rounded to five decimals; cosine uses
 * 90 minus the angle.
 */
package unnamed;

/**
 * 角度快速查询
 */
public class DegreeMath {

    /**
     * 0-90度的sin值
     */
    public static float sinOfDegree(int degree) {
        switch (degree) {
            case 0:
                return 0f;
            case 15:
                return 0.25882f;
            case 30:
                return 0.5f;
            case 45:
                return 0.70711f;
            case 60:
                return 0.86603f;
            case 75:
                return 0.96593f;
            case 90:
                return 1f;
            default:
                break;
        }
        // Other angles return 0, e.g. sinOfDegree(20) and cosOfDegree(70) both give 0.
        return 0;
    }

    /**
     * 0-90度的cosin值
     */
    public static float cosOfDegree(int degree) {
        return sinOfDegree(90 - degree);
    }
}
