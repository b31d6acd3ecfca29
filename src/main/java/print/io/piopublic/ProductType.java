package print.io.piopublic;

/**
 * This enum holds in mind that some IDs differ on DEVELOPMENT and LIVE environment.
 */
public enum ProductType {

    /**
     * Each constant takes the live ID first and the staging ID second; swapping them breaks
     * lookups in one environment.
     */
    ACRYLIC_BLOCKS(47, 47),
    ACRYLIC_PRINTS(105, 107),
    ACRYLIC_TRAYS(113, 115),
    /**
     * A live ID of 0 means no live product matches unless a request passes 0.
     */
    ART_POSTERS(0, 1145),
    BEACH_TOWELS(68, 68),
    CANVAS_MINIS(132, 1129),
    CANVAS_POSTERS(133, 1130),
    CANVAS_WRAPS(43, 43),
    CLOTH_NAPKINS(144, 1140),
    COASTERS(79, 67),
    DOG_BEDS(139, 1136),
    DUVET_COVERS(81, 76),
    EVERYTHING_BAGS(118, 108),
    FLEECE_BLANKETS(78, 118),
    FOLDED_CARDS(76, 45),
    FRAMED_PRINTS(41, 41),
    GICLEE_ART_PRINTS(38, 38),
    GLASS_CUTTING_BOARDS(123, 122),
    LAPTOP_SKINS(74, 74),
    LAYFLAT_PHOTOBOOKS(111, 113),
    MAGNETGRAM(102, 104),
    METAL_MAGNETS(116, 63),
    METAL_PRINTS(42, 42),
    MINIBOOKS(50, 50),
    MOUSEPADS(62, 62),
    MUGS(61, 61),
    OTTOMANS(100, 102),
    PHONE_CASES(57, 57),
    PILLOW_SHAMS(141, 1138),
    PLACEMATS(125, 1123),
    PLAYING_CARDS(56, 56),
    POSTCARDS(44, 44),
    POSTERS(39, 39),
    PRINTS(122, 121),
    PROFESSIONAL_PRINTS(37, 37),
    PUZZLES(124, 124),
    RUGS(137, 1134),
    SHOWER_CURTAINS(89, 90),
    STICKERBOOKS(49, 49),
    STONE_COASTERS(128, 1126),
    TABLETOP_CANVASES(1144, 1144),
    TABLET_CASES(58, 58),
    THICK_PRINTS(117, 96),
    THROW_PILLOWS(93, 94),
    TINYBOOKS(48, 48),
    TOTE_BAGS(94, 95),
    WALL_CALENDARS(143, 1139),
    WALL_CLINGS(150, 1148),
    WOOD_PRINTS(98, 100),
    WOVEN_BLANKETS(99, 101);

    private int liveId;
    private int stagingId;

    /**
     * Need to provide both staging and live ID.
     *
     * @param liveId on live environment.
     * @param stagingId on staging environment.
     */
    private ProductType(int liveId, int stagingId) {
        this.liveId = liveId;
        this.stagingId = stagingId;
    }

    /**
     * Does same as {@link #getProductType(int, boolean)} with {@code live = true}.
     *
     * @param id product ID to match
     * @return product type that has provided ID
     */
    public static ProductType getProductType(int id) {
        return getProductType(id, true);
    }

    /**
     * @param id product ID to match
     * @param live {@code true} to match with live IDs, {@code false} for staging
     * @return product type that has provided ID
     */
    public static ProductType getProductType(int id, boolean live) {
        // Scans in declaration order and returns the first match, so if two constants share an ID
        // in one environment, the earlier one wins.
        for (ProductType pt : ProductType.values()) {
            if (pt.getId(live) == id) {
                return pt;
            }
        }
        // Returns null for an ID unknown in the chosen environment, so callers must check for it.
        return null;
    }

    /**
     * @param live {@code true} for live ID, {@code false} for staging
     * @return product ID according for provided environment
     */
    public int getId(boolean live) {
        // For example, COASTERS gives 79 when live is true and 67 when it is false.
        return live ? liveId : stagingId;
    }

    /**
     * @return product ID for production
     */
    public int getLiveId() {
        return liveId;
    }

    /**
     * @return product ID for staging
     */
    public int getStagingId() {
        return stagingId;
    }
}
