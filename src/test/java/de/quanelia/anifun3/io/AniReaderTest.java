/*
 * Builds one scene that holds every object type the reader knows, written out as text by small
 * builders, and reads it back. It checks the values and cross references of each built object and
 * that the whole graph goes live. obj gives each object the next uid from a shared counter, and
 * ref copies an object's uid line to make a reference to that same instance. named closes a node
 * with its UserData name, and the find helper uses that name to fetch objects from the manager's
 * registry lists.
 */
package de.quanelia.anifun3.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingLeaf;
import javax.media.j3d.BoundingPolytope;
import javax.media.j3d.DecalGroup;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.IndexedTriangleArray;
import javax.media.j3d.Morph;
import javax.media.j3d.OrderedGroup;
import javax.media.j3d.PositionInterpolator;
import javax.media.j3d.PositionPathInterpolator;
import javax.media.j3d.ScaleInterpolator;
import javax.media.j3d.Shape3D;
import javax.media.j3d.SpotLight;
import javax.media.j3d.Text3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyInterpolator;
import javax.media.j3d.TriangleArray;
import javax.media.j3d.ColorInterpolator;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.junit.Test;

import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.geometry.Cone;
import com.sun.j3d.utils.geometry.Cylinder;
import com.sun.j3d.utils.geometry.Sphere;

import de.quanelia.anifun3.SceneGraphRebuilder;
import de.quanelia.anifun3.app.Scenes;
import de.quanelia.anifun3.behavior.AniMouseTranslate;
import de.quanelia.anifun3.behavior.AniMouseZoom;
import de.quanelia.anifun3.behavior.interpolator.AniRotPosPathInterpolator;
import de.quanelia.anifun3.behavior.interpolator.AniRotPosScalePathInterpolator;
import de.quanelia.anifun3.behavior.interpolator.AniRotationPathInterpolator;
import de.quanelia.anifun3.behavior.interpolator.MorphInterpolator;

/**
 * Every object type AniReader builds, in one scene.
 */
public class AniReaderTest {

	/**
	 * The next free uid. JUnit makes a new instance for each test, so every run starts from 1000.
	 */
	private int uid = 1000;

	/**
	 * The closing scobject section with no capabilities set, shared by most components.
	 */
	private static final String SC = "<scobject>\ncapabilities=0\n</scobject>\n";

	/**
	 * Java evaluates the body argument before this method runs. So objects nested in the body take
	 * their uids first and get lower numbers than their parent.
	 */
	private String obj(String cls, String body) {
		int id = uid++;
		return "<object>\nclass=" + cls + "\nuid=" + id + "\n" + body + "</object>\n";
	}

	/**
	 * Copies the object's first "uid=N" line with its newline into a bare object. The reader
	 * resolves that to the same instance. The first uid= is always the object's own, since only
	 * the class line comes before it.
	 */
	private String ref(String object) {
		return "<object>\n" + object.substring(object.indexOf("uid="), object.indexOf('\n', object.indexOf("uid=")) + 1) + "</object>\n";
	}

	/** the node and scobject sections, with a name */
	private String named(String name) {
		// Draws the UserData uid from the same counter, so names never share a uid with objects.
		return Scenes.named(name, uid++);
	}

	private String group(String children) {
		return "<group>\ncollisiontarget=false\n" + children + "</group>\n";
	}

	/**
	 * A bounding sphere of radius 100 at the origin, used as scheduling bounds and light bounds.
	 */
	private String sphere() {
		return obj("javax.media.j3d.BoundingSphere", "x=0\ny=0\nz=0\nradius=100\n");
	}

	/** the sections of an interpolator: alpha, scheduling bounds, name */
	private String interpolator(String name) {
		return "<interpolator>\n" + obj("de.quanelia.anifun3.AniAlpha", "loop=-1\nmode=1\ntrigger=0\nstart=0\ndelay=0\nincdur=2000\n"
				+ "incrampdur=0\natone=0\ndecdur=0\ndecrampdur=0\natzero=0\n" + SC) + "</interpolator>\n"
				+ "<behavior>\nenable=true\n" + sphere() + "</behavior>\n" + named(name);
	}

	private String axis() {
		// The identity matrix, 16 values in row order, used as each interpolator's axis.
		return obj("javax.media.j3d.Transform3D", "matrix=1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1\n");
	}

	private String log(double transX, double rotY, double scale) {
		// A Transform3DLog key: a translation along x, a rotation about y and a uniform scale. The
		// path interpolators below read their positions and scales from these keys.
		return obj("de.quanelia.anifun3.Transform3DLog", "anglex=0\nangley=" + rotY + "\nanglez=0\ntransx=" + transX
				+ "\ntransy=0\ntransz=0\nscalex=1\nscaley=1\nscalez=1\nuscale=" + scale + "\n");
	}

	/** a triangle with coordinates, byte colours and normals; z moves its corners */
	private String triangle(String cls, double z, String more) throws Exception {
		// Colours are written as bytes, so 255 reads back as the byte -1. The normal of every
		// corner is (0,0,1).
		return obj(cls, "<geometryarray>\nvcount=3\nvformat=7\ntexcoordsets=0\ntexcoordmaplen=0\nvvcount=3\n"
				+ Scenes.array("darray", "coords", 0, 0, z, 1, 0, z, 0, 1, z)
				+ Scenes.array("barray", "colors", 255, 0, 0, 0, 127, 0, 0, 0, 64)
				+ Scenes.array("farray", "normals", 0, 0, 1, 0, 0, 1, 0, 0, 1) + "</geometryarray>\n" + more + SC);
	}

	private String primitive(String cls, String props, String name) {
		return obj(cls, props + "<primitive>\npflag=1\n</primitive>\n" + group("") + named(name));
	}

	private String light(String cls, String props, String name) {
		// Every light gets the colour (0.5, 0.25, 1), which the ambient light check reads back.
		return obj(cls, props + "<light>\nscopes=0\nr=0.5\ng=0.25\nb=1\nenable=true\n" + sphere() + "</light>\n" + named(name));
	}

	@Test
	public void buildsEveryTypeItReads() throws Exception {
		String material = obj("javax.media.j3d.Material", "x=0.1\ny=0.1\nz=0.1\nx2=0.8\ny2=0.2\nz2=0.2\nx3=0\ny3=0\nz3=0\n"
				+ "x4=1\ny4=1\nz4=1\nlightingenable=true\nshininess=64\n" + SC);
		String transparency = obj("javax.media.j3d.TransparencyAttributes", "dstblend=3\nsrcblend=2\ntrans=0.25\nmode=2\n" + SC);
		String appearance = obj("javax.media.j3d.Appearance", "texunitcount=0\n"
				+ obj("javax.media.j3d.ColoringAttributes", "r=1\ng=0\nb=0\nshademodel=3\n" + SC)
				+ obj("javax.media.j3d.LineAttributes", "antialiasing=true\npattern=1\nwidth=2\nmask=255\nscale=1\n" + SC)
				+ obj("javax.media.j3d.PointAttributes", "antialiasing=false\nsize=3\n" + SC)
				+ obj("javax.media.j3d.PolygonAttributes", "bfnflip=false\ncullf=0\nmode=1\noff=0\nofactor=0\n" + SC)
				+ obj("javax.media.j3d.RenderingAttributes", "atf=0\natv=0\ndenable=true\ndwenable=true\nignorevc=false\n"
						+ "rop=3\nropenable=false\nvisible=true\n" + SC)
				+ transparency + material
				+ obj("javax.media.j3d.TextureAttributes", "r=0\ng=0\nb=0\na=1\npcmode=1\nmode=2\n" + SC)
				+ obj("javax.media.j3d.TexCoordGeneration", "mode=0\nformat=0\nenable=true\nplanes=1,0,0,0\nplanet=0,1,0,0\n"
						+ "planer=0,0,1,0\n" + SC)
				+ named("Look"));
		// Two triangles, at z=0 and z=1, with weights 1 and 0, so the morph starts entirely on the
		// first.
		String morph = obj("javax.media.j3d.Morph", "len=2\nweights=1,0\n" + triangle("javax.media.j3d.TriangleArray", 0, "")
				+ triangle("javax.media.j3d.TriangleArray", 1, "") + named("Blob"));
		// The group is first written empty only to fix its uid for ref. Its closing tag is then
		// stripped and children appended, so the interpolators inside it point at the group that
		// encloses them.
		String moved = obj("javax.media.j3d.TransformGroup", "");
		String target = ref(moved);
		moved = moved.replace("</object>\n", "") + group(
				obj("javax.media.j3d.PositionInterpolator", "x=0\nx2=2\n" + axis() + target + interpolator("Position"))
				+ obj("javax.media.j3d.ScaleInterpolator", "min=0.5\nmax=2\n" + axis() + target + interpolator("Scale"))
				+ obj("javax.media.j3d.PositionPathInterpolator", "len=2\nknot=0,1\npos=0,0,0,3,0,0\n" + axis() + target
						+ interpolator("PositionPath"))
				+ obj("de.quanelia.anifun3.behavior.interpolator.AniRotationPathInterpolator", "len=2\nknot=0,1\n" + axis()
						+ target + log(0, 0, 1) + log(0, 1.5, 1) + interpolator("RotationPath"))
				+ obj("de.quanelia.anifun3.behavior.interpolator.AniRotPosPathInterpolator", "len=2\nknot=0,1\n" + axis()
						+ target + log(0, 0, 1) + log(4, 1, 1) + interpolator("RotPosPath"))
				+ obj("de.quanelia.anifun3.behavior.interpolator.AniRotPosScalePathInterpolator", "len=2\nknot=0,1\n"
						+ axis() + target + log(0, 0, 1) + log(2, 1, 3) + interpolator("RotPosScalePath"))
				+ obj("de.quanelia.anifun3.behavior.AniMouseTranslate", "x=0.5\ny=0.25\ninvert=false\n" + target
						+ "<behavior>\nenable=true\n" + sphere() + "</behavior>\n" + named("Translate"))
				+ obj("de.quanelia.anifun3.behavior.AniMouseZoom", "z=0.75\ninvert=true\n" + target
						+ "<behavior>\nenable=true\n" + sphere() + "</behavior>\n" + named("Zoom")))
				+ named("Moved") + "</object>\n";
		String everything = obj("javax.media.j3d.BranchGroup", group(
				light("javax.media.j3d.AmbientLight", "", "Ambient")
				+ light("javax.media.j3d.DirectionalLight", "x=0\ny=0\nz=-1\n", "Directional")
				+ light("javax.media.j3d.PointLight", "<plight>\nx=1\ny=2\nz=3\nc=1\nl=0\nq=0\n</plight>\n", "Point")
				+ light("javax.media.j3d.SpotLight", "x=0\ny=-1\nz=0\nc=10\nsa=0.5\n<plight>\nx=0\ny=5\nz=0\nc=1\nl=0\nq=0\n</plight>\n", "Spot")
				+ obj("javax.media.j3d.Background", "r=0.1\ng=0.2\nb=0.3\n" + obj("javax.media.j3d.BoundingBox",
						"x=10\ny=10\nz=10\nx2=-10\ny2=-10\nz2=-10\n") + named("Sky"))
				+ obj("javax.media.j3d.BoundingLeaf", obj("javax.media.j3d.BoundingPolytope",
						"x=6\npos=1,0,0,-1,-1,0,0,-1,0,1,0,-1,0,-1,0,-1,0,0,1,-1,0,0,-1,-1\n") + named("Region"))
				+ obj("javax.media.j3d.Shape3D", "<shape3d>\nappoven=false\n" + triangle("javax.media.j3d.TriangleArray", 0, "")
						+ appearance + "</shape3d>\n" + named("Triangle"))
				+ obj("javax.media.j3d.Shape3D", "<shape3d>\nappoven=false\n" + obj("javax.media.j3d.QuadArray",
						"<geometryarray>\nvcount=4\nvformat=1\ntexcoordsets=0\ntexcoordmaplen=0\nvvcount=4\n"
								+ Scenes.array("darray", "coords", 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0) + "</geometryarray>\n" + SC)
						+ "</shape3d>\n" + named("Quad"))
				+ obj("javax.media.j3d.Shape3D", "<shape3d>\nappoven=false\n" + obj("javax.media.j3d.IndexedTriangleArray",
						"<geometryarray>\nvcount=3\nvformat=37\ntexcoordsets=1\ntexcoordmaplen=0\n"
								+ Scenes.array("darray", "coords", 0, 0, 0, 1, 0, 0, 0, 1, 0)
								+ Scenes.array("barray", "colors", 255, 255, 255, 0, 0, 0, 9, 9, 9)
								+ Scenes.array("farray", "texcoords", 0, 0, 1, 0, 0, 1) + "</geometryarray>\n"
								+ "<idgeomarray>\nindexCount=3\ncoords=2,1,0\ncolors=0,1,2\ntexcoords=0,1,2\n</idgeomarray>\n" + SC)
						+ "</shape3d>\n" + named("Indexed"))
				+ obj("javax.media.j3d.Shape3D", "<shape3d>\nappoven=false\n" + obj("javax.media.j3d.TriangleArray",
						"<geometryarray>\nvcount=3\nvformat=133\ntexcoordsets=0\ntexcoordmaplen=0\nvvcount=3\n"
								+ "initvertex=0\ninitcoord=0\ninitcol=0\n" + Scenes.array("darray", "coords", 0, 0, 0, 1, 0, 0, 0, 1, 0)
								+ Scenes.array("barray", "colors", 255, 0, 0, 0, 255, 0, 0, 0, 255) + "</geometryarray>\n" + SC)
						+ "</shape3d>\n" + named("ByReference"))
				+ primitive("com.sun.j3d.utils.geometry.Box", "x=1\ny=2\nz=3\n", "Box")
				+ primitive("com.sun.j3d.utils.geometry.Cone", "radius=1\nheight=2\nx=12\ny=1\n", "Cone")
				+ primitive("com.sun.j3d.utils.geometry.Cylinder", "radius=1\nheight=2\nx=12\ny=1\n", "Cylinder")
				+ primitive("com.sun.j3d.utils.geometry.Sphere", "radius=2\nx=10\n", "Ball")
				+ obj("javax.media.j3d.Shape3D", "<shape3d>\nappoven=false\n" + obj("javax.media.j3d.Text3D",
						"align=0\ncspace=0.1\npath=1\nx=0\ny=0\nz=0\ntext=Hello\n" + obj("javax.media.j3d.Font3D", "tolerance=0.01\n"
								+ obj("java.awt.Font", "name=SansSerif\nstyle=0\nsize=1\n")
								+ obj("javax.media.j3d.FontExtrusion", "") + SC) + SC)
						+ "</shape3d>\n" + named("Words"))
				+ morph
				+ obj("de.quanelia.anifun3.behavior.interpolator.MorphInterpolator", "len=3\nknot=0,0.25,1\nweights=1,0,0,1,1,0\n"
						+ ref(morph) + interpolator("Blend"))
				+ obj("javax.media.j3d.ColorInterpolator", "x=1\ny=0\nz=0\nx2=0\ny2=0\nz2=1\n" + ref(material) + interpolator("Colour"))
				+ obj("javax.media.j3d.TransparencyInterpolator", "min=0\nmax=0.5\n" + ref(transparency) + interpolator("Fade"))
				+ moved
				+ obj("javax.media.j3d.OrderedGroup", group("") + named("Ordered"))
				+ obj("javax.media.j3d.DecalGroup", group("") + named("Decal"))
				+ obj("javax.media.j3d.Group", group("") + named("Plain")))
				+ named("Everything"));
		// The view section rides in the meta section, and its two values are checked first.
		String view = "<view>\nfoview=0.5\nbcdist=50\n</view>\n";
		SceneGraphRebuilder scene = Scenes.read(Scenes.scene(view, everything, ""));

		assertEquals(0.5, scene.getView().getView().getFieldOfView(), 1e-9);
		assertEquals(50, scene.getView().getView().getBackClipDistance(), 1e-9);

		Color3f colour = new Color3f();
		((AmbientLight) find(scene.getLights(), "Ambient")).getColor(colour);
		assertEquals(new Color3f(0.5f, 0.25f, 1f), colour);
		Vector3f direction = new Vector3f();
		((DirectionalLight) find(scene.getLights(), "Directional")).getDirection(direction);
		assertEquals(new Vector3f(0, 0, -1), direction);
		Point3f position = new Point3f();
		((javax.media.j3d.PointLight) find(scene.getLights(), "Point")).getPosition(position);
		assertEquals(new Point3f(1, 2, 3), position);
		assertEquals(0.5f, ((SpotLight) find(scene.getLights(), "Spot")).getSpreadAngle(), 1e-6f);
		((Background) find(((javax.media.j3d.Group) find(scene.getGroups(), "Everything")).getAllChildren(), "Sky")).getColor(colour);
		assertEquals(new Color3f(0.1f, 0.2f, 0.3f), colour);
		// The Background has no registry list of its own, so the check above finds it among
		// Everything's children.
		assertTrue(((BoundingLeaf) find(scene.getBoundingLeafs(), "Region")).getRegion() instanceof BoundingPolytope);

		Shape3D triangle = (Shape3D) find(scene.getShape3Ds(), "Triangle");
		TriangleArray geometry = (TriangleArray) triangle.getGeometry();
		double[] coords = new double[9];
		geometry.getCoordinates(0, coords);
		assertArrayEquals(new double[] {0, 0, 0, 1, 0, 0, 0, 1, 0}, coords, 0);
		byte[] colours = new byte[9];
		geometry.getColors(0, colours);
		// The colour 255 comes back as the byte value -1, and 127 and 64 are unchanged.
		assertArrayEquals(new byte[] {(byte) 255, 0, 0, 0, 127, 0, 0, 0, 64}, colours);
		float[] normals = new float[9];
		geometry.getNormals(0, normals);
		// Index 8 is the z of the third normal.
		assertEquals(1f, normals[8], 0f);

		Appearance look = triangle.getAppearance();
		look.getColoringAttributes().getColor(colour);
		assertEquals(new Color3f(1, 0, 0), colour);
		assertEquals(2f, look.getLineAttributes().getLineWidth(), 0f);
		assertEquals(3f, look.getPointAttributes().getPointSize(), 0f);
		assertEquals(1, look.getPolygonAttributes().getPolygonMode());
		assertEquals(3, look.getRenderingAttributes().getRasterOp());
		assertEquals(0.25f, look.getTransparencyAttributes().getTransparency(), 0f);
		assertEquals(64f, look.getMaterial().getShininess(), 0f);
		assertEquals(2, look.getTextureAttributes().getTextureMode());
		assertTrue(look.getTexCoordGeneration().getEnable());

		assertEquals(4, ((javax.media.j3d.QuadArray) ((Shape3D) find(scene.getShape3Ds(), "Quad")).getGeometry()).getVertexCount());
		IndexedTriangleArray indexed = (IndexedTriangleArray) ((Shape3D) find(scene.getShape3Ds(), "Indexed")).getGeometry();
		// The coordinate indices were written reversed, so vertex 0 uses coordinate 2.
		assertEquals(2, indexed.getCoordinateIndex(0));
		assertEquals(2, indexed.getTextureCoordinateIndex(0, 2));
		TriangleArray byReference = (TriangleArray) ((Shape3D) find(scene.getShape3Ds(), "ByReference")).getGeometry();
		assertArrayEquals(new double[] {0, 0, 0, 1, 0, 0, 0, 1, 0}, byReference.getCoordRefDouble(), 0);

		assertTrue(find(scene.getPrimitives(), "Box") instanceof Box);
		assertTrue(find(scene.getPrimitives(), "Cone") instanceof Cone);
		assertTrue(find(scene.getPrimitives(), "Cylinder") instanceof Cylinder);
		assertEquals(2f, ((Sphere) find(scene.getPrimitives(), "Ball")).getRadius(), 0f);
		assertEquals("Hello", ((Text3D) ((Shape3D) find(scene.getShape3Ds(), "Words")).getGeometry()).getString());

		Morph blob = (Morph) find(scene.getMorphs(), "Blob");
		assertArrayEquals(new double[] {1, 0}, blob.getWeights(), 0);
		MorphInterpolator blend = (MorphInterpolator) find(scene.getBehaviors(), "Blend");
		assertSame(blob, blend.getMorph());
		// uneven knots, one more than the morph's weights
		assertEquals(3, blend.getArrayLengths());
		assertEquals(0.25f, blend.getKnot(1), 0f);
		// The colour and transparency interpolators must target the very objects inside the
		// triangle's appearance, reached through ref.
		assertSame(look.getMaterial(), ((ColorInterpolator) find(scene.getBehaviors(), "Colour")).getTarget());
		assertSame(look.getTransparencyAttributes(), ((TransparencyInterpolator) find(scene.getBehaviors(), "Fade")).getTarget());

		TransformGroup movedGroup = (TransformGroup) find(scene.getTransformGroups(), "Moved");
		assertSame(movedGroup, ((PositionInterpolator) find(scene.getBehaviors(), "Position")).getTarget());
		assertEquals(2f, ((ScaleInterpolator) find(scene.getBehaviors(), "Scale")).getMaximumScale(), 0f);
		PositionPathInterpolator path = (PositionPathInterpolator) find(scene.getBehaviors(), "PositionPath");
		assertSame(movedGroup, path.getTarget());
		path.getPosition(1, position);
		// Knot 1 takes the second triple of pos, (3,0,0).
		assertEquals(new Point3f(3, 0, 0), position);
		assertSame(movedGroup, ((AniRotationPathInterpolator) find(scene.getBehaviors(), "RotationPath")).getTarget());
		AniRotPosPathInterpolator rotPos = (AniRotPosPathInterpolator) find(scene.getBehaviors(), "RotPosPath");
		assertSame(movedGroup, rotPos.getTarget());
		rotPos.getPosition(1, position);
		// The second key's translation of 4 along x becomes the position at knot 1.
		assertEquals(new Point3f(4, 0, 0), position);
		AniRotPosScalePathInterpolator rotPosScale = (AniRotPosScalePathInterpolator) find(scene.getBehaviors(), "RotPosScalePath");
		// The scale of 3 comes from the uniform scale of the second key.
		assertEquals(3f, rotPosScale.getScale(1), 0f);
		assertSame(movedGroup, ((AniMouseTranslate) find(scene.getBehaviors(), "Translate")).getTransformGroup());
		assertEquals(0.75, ((AniMouseZoom) find(scene.getBehaviors(), "Zoom")).getFactor(), 0);

		assertTrue(find(scene.getGroups(), "Ordered") instanceof OrderedGroup);
		assertTrue(find(scene.getGroups(), "Decal") instanceof DecalGroup);
		assertNotNull(find(scene.getGroups(), "Plain"));

		// and all of it goes live
		scene.rebuildScene();
		// Going live covers objects reached only through references, such as the morph and the
		// group moved by the interpolators.
		assertTrue(blob.isLive() && movedGroup.isLive());
	}

	/**
	 * Fails with the missing name, so the casts in the test never meet null.
	 */
	private static Object find(Enumeration objects, String name) {
		Object found = Scenes.find(objects, name);
		assertNotNull(name, found);
		return found;
	}
}
