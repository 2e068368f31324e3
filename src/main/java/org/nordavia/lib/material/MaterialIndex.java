/*
 * A Material that carries an int index, exposed read-only through getIndex.
 */
package org.nordavia.lib.material;

public class MaterialIndex extends Material {
    private int index;
    public int getIndex(){
        return index;
    }
}
