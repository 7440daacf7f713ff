// Stand-in for the blade mod's OBJ Face: a polygon's vertices, per-vertex normals, face normal and texture coordinates.
package mods.flammpfeil.slashblade.client.renderer.model.obj;

public class Face {
    public Vertex[] vertices;
    public Vertex[] vertexNormals;
    public Vertex faceNormal;
    public TextureCoordinate[] textureCoordinates;
}
