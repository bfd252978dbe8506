// Stand-in for library.image.view.base.display.types (ImageViewZoom-style display types): only the member called.
package library.image.view.base.display.types;

public enum VignetteType {
    NONE
}
