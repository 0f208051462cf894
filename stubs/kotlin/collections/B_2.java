// Stand-in for the stdlib's obfuscated list helper: removes and gives the first element.
package kotlin.collections;

import java.util.List;

public final class B_2 {
    public static <T> T n(List<T> list) {
        return list.isEmpty() ? null : list.remove(0);
    }
}
