/*
 * Maps a response to the list captured at construction when the response is successful, or
 * otherwise to a new empty ArrayList.
 */
package app.cloud.sync;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

import retrofit2.Response;

public final class ListOrEmptyMapper implements Function {
    public final List list;

    @Override
    public final Object apply(Object response) {
        List items = this.list;
        Object result;
        // isSuccessful is true for codes 200 to 299, so a 404 yields an empty list; the response
        // body is never read.
        if (!((Response) response).isSuccessful()) {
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
