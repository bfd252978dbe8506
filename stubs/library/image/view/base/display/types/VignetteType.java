// Stand-in for library.image.view.base.display.types: the vignette display types, only the member called.
package library.image.view.base.display.types;

public enum VignetteType {
    NONE
}
