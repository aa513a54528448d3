package app.cloud.sync;

import java.util.ArrayList;
import java.util.List;

import n.z;

/**
 * Chooses between the captured list and a fresh empty one based on the response.
 */
public final class ListOrEmptyMapper implements g.a.r.j_2 {
    public final List list;

    @Override
    public final Object apply(Object response) {
        List items = this.list;
        Object result;
        // On true, the result is the same list instance, not a copy.
        if (!((z) response).a()) {
            result = new ArrayList();
        } else {
            result = items;
        }
        return result;
    }

    public ListOrEmptyMapper(List list) {
        this.list = list;
    }
}
