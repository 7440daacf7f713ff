// Stand-in for the blade mod's OBJ GroupObject: a named group of faces.
package mods.flammpfeil.slashblade.client.renderer.model.obj;

import java.util.ArrayList;

public class GroupObject {
    public String name;
    public ArrayList<Face> faces = new ArrayList<>();

    public GroupObject(String name) { this.name = name; }
}
