package utils;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtils {
    public static List<Integer> toList(int[] values) {
        List<Integer> list = new ArrayList<>();
        if (values != null) {
            for (int value : values) {
                list.add(value);
            }
        }
        return list;
    }
}
