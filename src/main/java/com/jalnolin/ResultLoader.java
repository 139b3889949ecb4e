/*
 * Pairs loading a list for an endpoint with delivering one back. EMPTY always loads the immutable
 * Collections.EMPTY_LIST and ignores deliveries.
 */
package com.jalnolin;

import java.util.Collections;
import java.util.List;

public interface ResultLoader {
    ResultLoader EMPTY = new ResultLoader() {
        @Override
        public void deliver(Endpoint response, List list) {
        }

        @Override
        public List load(Endpoint request) {
            return Collections.EMPTY_LIST;
        }
    };

    void deliver(Endpoint response, List list);

    List load(Endpoint request);
}
