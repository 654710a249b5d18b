void cartooneditor_placeholder(void) {}
