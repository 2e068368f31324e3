/*
 * Supplies Material objects by position, together with how many there are.
 */
package org.nordavia.lib.material.provider;

import org.nordavia.lib.material.Material;

public interface MaterialProvider {
    Material getMaterial(int position);

    int getCount();
}
