package com.lorlefen.andrd.menu.view;

/**
 * A side menu. main.SlidingMenuFragment keeps one as a type only, and nothing makes one.
 */
public class SideMenu {
}
