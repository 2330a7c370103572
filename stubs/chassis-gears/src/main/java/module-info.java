// Stand-in for the platform's chassis gears module: only what the library uses.
module com.e1c.chassis.gears {
    exports com.e1c.chassis.gears.base;
    exports com.e1c.chassis.gears.bytesize;
}
