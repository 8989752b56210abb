/**
 * Drawing helpers and colours shared by the canvases that implement it.
 */
interface GameAssets {

    PaintHelper paintHelper = new PaintHelper();
    PaintHelper bannerText = new PaintHelper();
    ImageScaler imageScaler = new ImageScaler();
    ImageEffects imageEffects = new ImageEffects();

    int selectedColor = 0xffffff;
    int normalColor = 0xffcc00;
    int dimColor = 0xff9900;
    int bannerColor = 0xffffff;
}
