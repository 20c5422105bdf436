package de.quanelia.anifun3.app;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.media.j3d.SceneGraphObject;

import de.quanelia.anifun3.SceneGraphRebuilder;
import de.quanelia.anifun3.io.AniReader;

/**
 * Test helper: writes scene files in the format AniReader reads and loads them through
 * AniAppBaseImpl as a player does.
 */
public class Scenes {

	public static final File EXAMPLE = new File("examples/cube.ani");

	/** What a load ended with: the base, or the exception the listeners heard. */
	public static class Result {
		public AniAppBaseImpl base;
		public Exception exception;
	}

	public static Result load(File file) throws Exception {
		return load(new AniAppBaseImpl(), file);
	}

	public static Result load(AniAppBaseImpl base, File file) throws Exception {
		return load(base, file.toURI().toURL());
	}

	public static Result load(AniAppBaseImpl base, URL url) throws Exception {
		final Result result = new Result();
		final CountDownLatch done = new CountDownLatch(1);
		base.addAniAppBaseImplListener(new AniAppBaseImplListener() {
			public void loadingCompleted(AniAppBaseImpl pAniBase) {
				result.base = pAniBase;
				done.countDown();
			}

			public void loadingExceptionOccured(AniAppBaseImpl pAniBase, Exception pException) {
				result.exception = pException;
				done.countDown();
			}
		});
		// The component must be a project class: checkSoundAPI finds its sample through it.
		DefaultProgressObserver observer = new DefaultProgressObserver();
		base.load(url, observer, observer);
		if (!done.await(60, TimeUnit.SECONDS))
			throw new AssertionError("loading did not end");
		return result;
	}

	/** Reads a scene as AniAppBaseImpl does, into a new scene graph manager; fails on a reader error. */
	public static SceneGraphRebuilder read(byte[] scene) throws Exception {
		SceneGraphRebuilder manager = new SceneGraphRebuilder();
		AniReader reader = new AniReader(manager);
		if (reader.load(write(scene, false).toURI().toURL(), new DefaultProgressObserver(), null))
			throw new AssertionError(reader.getTitle());
		return manager;
	}

	/** The object of a registry list whose UserData has that name, or null. */
	public static Object find(Enumeration objects, String name) {
		while (objects.hasMoreElements()) {
			Object o = objects.nextElement();
			if (name.equals(((SceneGraphObject) o).getUserData().toString()))
				return o;
		}
		return null;
	}

	/** The bytes of a scene: the body (up to and with the newline after mixer) and its checksum. */
	public static byte[] withChecksum(byte[] body) {
		long sum = 0;
		int sign = 1;
		for (byte b : body) {
			sign = -sign;
			sum += b * sign;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(body, 0, body.length);
		byte[] tail = ("<cs>\nx=" + sum + "\n</cs>\n</anifun3>\n").getBytes(StandardCharsets.ISO_8859_1);
		out.write(tail, 0, tail.length);
		return out.toByteArray();
	}

	/** An embedded resource: its list (audiostreams, midistreams, imagestreams, classstreams). */
	public record Resource(String list, String name, String uid, byte[] data) {
	}

	private static final String[] LISTS = {"audiostreams", "midistreams", "imagestreams", "classstreams"};

	/** A whole scene file with checksum: meta lines, resources, scene graph and mixer objects. */
	public static byte[] scene(String meta, String sceneGraph, String mixer, Resource... resources) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder text = new StringBuilder("<anifun3>\n<meta>\nversion=1.3302\nnodes=1\nkeys=0\nstreams=0\n")
				.append(meta).append("</meta>\n<resmgr>\n");
		for (String list : LISTS) {
			text.append('<').append(list).append(">\n");
			for (Resource r : resources)
				if (r.list().equals(list))
					text.append("<resource>\nname=" + r.name() + "\nsize=" + r.data().length + "\nuid=" + r.uid() + "\n</resource>\n");
			text.append("</").append(list).append(">\n");
		}
		text.append("<bin>\n");
		out.writeBytes(text.toString().getBytes(StandardCharsets.ISO_8859_1));
		for (String list : LISTS)
			for (Resource r : resources)
				if (r.list().equals(list))
					out.writeBytes(r.data());
		text = new StringBuilder("\n</bin>\n</resmgr>\n<scenegraph>\n").append(sceneGraph)
				.append("</scenegraph>\n<mixer>\n").append(mixer).append("</mixer>\n");
		out.writeBytes(text.toString().getBytes(StandardCharsets.ISO_8859_1));
		return withChecksum(out.toByteArray());
	}

	/** The node and scobject sections of a node called name; its UserData gets the uid. */
	public static String named(String name, int uid) {
		return "<node>\nautobounds=true\ncollidable=true\npickable=true\n</node>\n<scobject>\ncapabilities=0\n<object>\n"
				+ "class=de.quanelia.anifun3.UserData\nuid=" + uid + "\nname=" + name + "\nvisible=true\ntype=0\n</object>\n</scobject>\n";
	}

	/** A ColorCube of edge 2 called name; its UserData gets uid + 1. */
	public static String colorCube(int uid, String name) {
		return "<object>\nclass=com.sun.j3d.utils.geometry.ColorCube\nuid=" + uid + "\nuscale=1\n<shape3d>\nappoven=false\n</shape3d>\n"
				+ named(name, uid + 1) + "</object>\n";
	}

	/** A darray, farray or barray section; the raw big-endian values stand as ISO-8859-1 characters. */
	public static String array(String kind, String name, Number... values) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		for (Number v : values) {
			if (kind.equals("darray"))
				out.writeDouble(v.doubleValue());
			else if (kind.equals("farray"))
				out.writeFloat(v.floatValue());
			else
				out.writeByte(v.intValue());
		}
		return "<" + kind + ">\nname=" + name + "\nlen=" + values.length + "\nblength=" + bytes.size() + "\n<bin>\n"
				+ new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1) + "\n</" + kind + ">\n";
	}

	/** The example's viewing platform (uids 1 to 7), 10 units back along z. */
	public static String viewingPlatform() throws IOException {
		String text = new String(exampleBody(), StandardCharsets.ISO_8859_1);
		int start = text.indexOf("<scenegraph>\n") + "<scenegraph>\n".length();
		return text.substring(start, text.indexOf("<object>\nclass=javax.media.j3d.BranchGroup\nuid=8"));
	}

	/** The example scene without its checksum lines. */
	public static byte[] exampleBody() throws IOException {
		String text = new String(Files.readAllBytes(EXAMPLE.toPath()), StandardCharsets.ISO_8859_1);
		return text.substring(0, text.indexOf("<cs>")).getBytes(StandardCharsets.ISO_8859_1);
	}

	public static File write(byte[] data, boolean gzip) throws IOException {
		File file = File.createTempFile("scene", ".ani");
		file.deleteOnExit();
		OutputStream out = new FileOutputStream(file);
		if (gzip)
			out = new GZIPOutputStream(out);
		out.write(data);
		out.close();
		return file;
	}
}
