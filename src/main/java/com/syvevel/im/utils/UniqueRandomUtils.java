/*
 * Produces length distinct ints in [min, max] by rejection sampling. Each draw is compared with
 * the earlier entries and drawn again if it repeats.
 */
package com.syvevel.im.utils;

/**
 * 随机生成length个互不相同的数字
 */
public class UniqueRandomUtils {
    /**
     * 随机生成固定范围内的互异的整数数值
     *
     * @param min    最小值
     * @param max    最大值
     * @param length 生成数量
     * @return 互异的随机数
     */
    public static int[]  randomUniqueInts(int min, int max, int length) {
        boolean isEqual = false;
        // Returns null when the range holds fewer values than requested. For example, min 1, max
        // 5, length 6 gives 5 < 6. Near a full range, most draws repeat and are redrawn.
        if (length > max - min + 1 || max < min) {
            return null;
        }
        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            int temp = (int) (Math.random() * (max - min + 1)) + min;
            isEqual = false;
            for (int j = 0; j < i; j++) {
                if (temp == result[j]) {
                    isEqual = true;
                    break;
                }
            }
            if (!isEqual) {
                result[i] = temp;
            } else {
                // Stepping i back lets the loop's i++ retry the same slot.
                i--;
            }
        }
        return result;
    }

}
