/*
 * Supplies the English display texts of the program as a ListResourceBundle, keyed by fixed
 * identifiers. getContents hands the static key-value table to the ResourceBundle lookup, so
 * callers read a text through getString or getObject with its key. The keys fall into groups by
 * prefix: Name_ for default names of newly created scene objects, NodeName_ for fixed node names,
 * Status_ for load and save progress, Error_ and Message_ for messages, and ExitLine for the usage
 * text. ExitLineCount holds the number of usage lines as a String.
 */
package de.quanelia.anifun3;

import java.util.ListResourceBundle;

/**
 * <p><b>Description</b></p>
 * <p>CoreLanguage contains the English texts.</p>
 * <p>Usage: <code>ResourceBundle messages=new CoreLanguage();</code></p>
 * 
*/

public class CoreLanguage extends ListResourceBundle {
	/**
	 * Each inner array holds exactly two entries, the key String at index 0 and its value at index
	 * 1, as ListResourceBundle requires. Every value here is a String, so getString works for
	 * every key. Keys are case-sensitive, and asking for an absent key makes the ResourceBundle
	 * lookup throw MissingResourceException. ExitLineCount is the String "29", matching the rows
	 * ExitLine1 through ExitLine29. The count is not derived from those rows, so it has to be
	 * changed by hand whenever a usage line is added or removed. The field is static and
	 * package-visible, so code in this package can reach the array directly.
	 */
	static final Object[][] contents={
		{"Name_NewAlpha","New Alpha"},
		{"Name_NewGroup","New Group"},
		{"Name_NewTransformGroup","New TransformGroup"},
		{"Name_NewBranchGroup","New BranchGroup"},
		{"Name_NewBoundingLeaf","New BoundingLeaf"},

		{"Name_NewColorInterpolator","New ColorInterpolator"},
		{"Name_NewPositionInterpolator","New PositionInterpolator"},
		{"Name_NewRotationInterpolator","New RotationInterpolator"},
		{"Name_NewScaleInterpolator","New ScaleInterpolator"},
		{"Name_NewTransparencyInterpolator","New TransparencyInterpolator"},
		{"Name_NewPositionPathInterpolator","New PositionPathInterpolator"},
		{"Name_NewAniRotationPathInterpolator","New RotationPathInterpolator"},
		{"Name_NewAniRotPosPathInterpolator","New RotPosPathInterpolator"},
		{"Name_NewAniRotPosScalePathInterpolator","New RotPosScalePathInterpolator"},

		{"Name_AlphaExtension","Alpha"},
		{"Name_BoundingLeafExtension","BoundingLeaf"},
		
		{"Name_NewAppearance","New Appearance"},
		{"Name_NewColoringAttributes","New ColoringAttributes"},
		{"Name_NewLineAttributes","New LineAttributes"},
		{"Name_NewPointAttributes","New PointAttributes"},
		{"Name_NewPolygonAttributes","New PolygonAttributes"},
		{"Name_NewRenderingAttributes","New RenderingAttributes"},
		{"Name_NewTransparencyAttributes","New TransparencyAttributes"},		
		{"Name_NewMaterial","New Material"},
		{"Name_NewTexture","New Texture"},
		{"Name_NewTextureAttributes","New TextureAttributes"},
		{"Name_NewTexCoordGen","New TexCoordGen."},
		{"Name_NewTextureUnitState","New TextureUnitState"},

		{"Name_NewMorph","New Morph"},
		{"Name_NewMorphInterpolator","New MorphInterpolator"},

		{"Name_NewMouseRotate","New MouseRotate"},
		{"Name_NewMouseTranslate","New MouseTranslate"},
		{"Name_NewMouseZoom","New MouseZoom"},
		{"Name_NewKeyNavigator","New KeyNavigator"},

		{"Name_NewBackground","New Background"},

		{"Name_NewShape3D","New Shape3D"},

		{"Name_NewText3D","New Text3D"},

		{"Name_NewCustomObject","New CustomObject"},		
		{"Name_NewBox","New Box"},		
		{"Name_NewCone","New Cone"},		
		{"Name_NewCylinder","New Cylinder"},		
		{"Name_NewSphere","New Sphere"},		

		{"Name_NewText2D","New Text2D"},

		{"Name_NewOrderedGroup","New Ordered Group"},

		{"Name_NewDecalGroup","New Decal Group"},

		{"NodeName_ViewingPlatform","ViewingPlatform"},
		{"NodeName_ViewTransformGroup","ViewTransformGroup"},		
		{"NodeName_ViewPlatform","ViewPlatform"},

		{"Name_NewAmbientLight","New AmbientLight"},
		{"Name_NewDirectionalLight","New DirectionaltLight"},
		{"Name_NewPointLight","New PointLight"},
		{"Name_NewSpotLight","New SpotLight"},

		{"Status_LoadMeta","Loading File Description"},
		{"Status_LoadBin","Loading Binaries"},			
		{"Status_LoadScene","Loading Scene"},
		{"Status_SaveMeta","Writing File Description"},
		{"Status_SaveBin","Writing Binaries"},			
		{"Status_SaveScene","Writing Scene"},

		{"Fenstertitel_Player","AniPlay"},

		{"Error_IlleagalArgument","Illegal Argument"},
		{"Error_ArgumentSyntax","Syntax Error in Argument List"},
		{"Error_MissingFilename","Filename required"},
		{"Error_ParsingColor","Exception while parsing color"},
		{"Error_ObserverMustBeComponent","ProgressObserver has to inherit from class java.awt.Component"},
		{"Error_CreatingObserver","Exception while creating ProgressObserver"},
		{"Error_LoadingData","An Exception occured while loading data"},
		{"Error_LibraryAccess","Using libraries in applet mode need to sign the applet"},
		{"Error_WrongAudioFormat","Audio format doesn't match the line"},
		{"Message_LoadingSound","Loading sound..."},

		{"Error_SourceIsTarget","Source is equal to target"},
		{"Error_RootNotMoveable","The root is not moveable"},
	 	{"Error_CannotMoveInSubchild","Source is parent of target"},
		{"Error_RootNodeNotBranchGroup","Root nodes must be of type BranchGroup"},
		{"Error_CannotInsertIntoPrimitive","Can't insert into a Primitive."},
		{"Error_CannotInsertIntoCustomObject","Can't insert into a CustomObject."},
		
		{"ExitLineCount","29"},
		{"ExitLine1","Usage: java de.quanelia.anifun3.app.AniPlay < file> [-options]"},
		{"ExitLine2","   or: java -jar AniPlay.jar < file> [-options]"},
		{"ExitLine3",""},
		{"ExitLine4","Where < file> can be a file or URL"},
		{"ExitLine5",""},
		{"ExitLine6","Options:"},
		{"ExitLine7",""},
		{"ExitLine8"," -version       Print out version information. Use this argument stand alone,"},
		{"ExitLine9","                without specifying a filename."},
		{"ExitLine10"," -bgcolor       The Background color for the player in the format <r,g,b>"},
		{"ExitLine11","                e.g. -bgcolor 0,0,0."},
		{"ExitLine12"," -color         The Foreground color for the player in the format <r,g,b>"},
		{"ExitLine13","                e.g. -color 255,255,255."},
		{"ExitLine14"," -size          Window size in the format <width,height> e.g."},
		{"ExitLine15","                -size 200,200."},
		{"ExitLine16"," -fscr          Enable fullscreen with [Alt] + [Return]"},
		{"ExitLine17"," -observerclass Full qualified path to an AniIOProgressObserver class e.g." },
		{"ExitLine18","                -observerclass de.quanelia.anifun3.app.DefaultProgressObserver." },
		{"ExitLine19"," -noobserver    Hide progress observer."},
		{"ExitLine20"," -noresize      Window will become not resizeable."},
		{"ExitLine21"," -click         Wait until the canvas was mouse clicked then start the scene"},
		{"ExitLine22"," -beep          Beep when the loading procedure has finished."},
		{"ExitLine23"," -image         Try to show specified image while loading e.g. -image foo.gif."},
		{"ExitLine24"," -playsound     Try to play (one time) this audioclip while loading"},
		{"ExitLine25","                e.g. -playsound foo.au."},
		{"ExitLine26"," -loopsound     Try to loop this audioclip while loading"},
		{"ExitLine27","                e.g. -loopsound foo.au."},
		{"ExitLine28"," -cursor        Cursor type for Canvas (\"hand\", \"crosshair\", \"text\" or \"wait\")"},
		{"ExitLine29"," -help          Print this message"},
		
		{"3DAPI_Missing","Java 3D extension not installed. \nPress OK to get redirected to the Java 3D download page\n(http://www.player-download.example/java3d/index.php)"},
		{"3DAPI_Error","Java 3D reports an error. Maybe the extension is not propper installed."},
		{"3DAPI_Unavailable","Java 3D not available"},
		{"SoundAPI_NotCorrectly","Note: SoundEngine not initialised."},

		{"ConfirmOverwriteMessage","Overwrite File"}
	};
  
  /**
   * This is the hook ListResourceBundle calls to get its entries. Lookups of texts go through the
   * inherited ResourceBundle methods, not through this method.
   */
  protected Object[][] getContents()
    {
      // The shared static array itself is returned, not a copy, so every instance of this bundle
      // reads the same table.
      return contents;
    }
}
