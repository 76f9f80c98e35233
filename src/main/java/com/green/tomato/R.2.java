package com.green.tomato;

public final class R {

	public static final class dimen {

		public static final int page_margin = 0x7f090002;
		public static final int title_height = 0x7f090001;
		public static final int title_size = 0x7f090000;

		public static final int standard_padding = 0x7f090010;

		public static final int text_line_space_large = 0x7f090007;
		public static final int text_line_space_middle = 0x7f090006;
		public static final int text_line_space_small = 0x7f090005;
		public static final int title_size_16 = 0x7f090012;

		public static final int layout_y_5 = 0x7f0901fe;

		public static final int layout_y_6 = 0x7f0901ff;

		public static final int layout_y_7 = 0x7f090200;

		public static final int layout_y_8 = 0x7f090201;

		public static final int layout_y_9 = 0x7f090202;

		public static final int layout_y_44 = 0x7f090225;

		public static final int layout_y_45 = 0x7f090226;

		public static final int layout_y_46 = 0x7f090227;

		public static final int layout_y_47 = 0x7f090228;

		public static final int layout_y_48 = 0x7f090229;

		public static final int layout_y_49 = 0x7f09022a;

		public static final int layout_y_50 = 0x7f09022b;

		public static final int layout_y_51 = 0x7f09022c;

		public static final int layout_y_52 = 0x7f09022d;

		public static final int layout_y_53 = 0x7f09022e;

		public static final int layout_y_54 = 0x7f09022f;

		public static final int layout_y_55 = 0x7f090230;

		public static final int layout_y_56 = 0x7f090231;

		public static final int layout_y_57 = 0x7f090232;

		public static final int layout_y_58 = 0x7f090233;

		public static final int layout_y_59 = 0x7f090234;

		public static final int layout_y_60 = 0x7f090235;

		public static final int layout_y_61 = 0x7f090236;

		public static final int layout_y_62 = 0x7f090237;

		public static final int layout_y_63 = 0x7f090238;

		public static final int layout_y_64 = 0x7f090239;

		public static final int layout_y_65 = 0x7f09023a;

		public static final int layout_y_66 = 0x7f09023b;

		public static final int layout_y_67 = 0x7f09023c;

		public static final int layout_y_68 = 0x7f09023d;

		public static final int layout_y_69 = 0x7f09023e;

		public static final int layout_y_70 = 0x7f09023f;

		public static final int layout_y_71 = 0x7f090240;

		public static final int layout_y_72 = 0x7f090241;

		public static final int layout_y_73 = 0x7f090242;

		public static final int layout_y_74 = 0x7f090243;

		public static final int layout_y_75 = 0x7f090244;

		public static final int layout_y_76 = 0x7f090245;

		public static final int layout_y_77 = 0x7f090246;

		public static final int layout_y_78 = 0x7f090247;

		public static final int layout_y_79 = 0x7f090248;

		public static final int layout_y_80 = 0x7f090249;

		public static final int layout_y_81 = 0x7f09024a;

		public static final int layout_y_82 = 0x7f09024b;

		public static final int layout_y_83 = 0x7f09024c;

		public static final int layout_y_84 = 0x7f09024d;

		public static final int layout_y_85 = 0x7f09024e;

		public static final int layout_y_86 = 0x7f09024f;

		public static final int layout_y_87 = 0x7f090250;

		public static final int layout_y_88 = 0x7f090251;

		public static final int layout_y_89 = 0x7f090252;

		public static final int layout_y_90 = 0x7f090253;

		public static final int layout_y_91 = 0x7f090254;

		public static final int layout_y_92 = 0x7f090255;

		public static final int layout_y_93 = 0x7f090256;

		public static final int layout_y_94 = 0x7f090257;

		public static final int layout_y_95 = 0x7f090258;

		public static final int layout_y_96 = 0x7f090259;

		public static final int layout_y_97 = 0x7f09025a;

		public static final int layout_y_98 = 0x7f09025b;

		public static final int layout_y_99 = 0x7f09025c;

		public static final int layout_y_437 = 0x7f0903ae;

		public static final int layout_y_438 = 0x7f0903af;

		public static final int layout_y_439 = 0x7f0903b0;

		public static final int layout_y_440 = 0x7f0903b1;

		public static final int layout_y_441 = 0x7f0903b2;

		public static final int layout_y_442 = 0x7f0903b3;

		public static final int layout_y_443 = 0x7f0903b4;

		public static final int layout_y_444 = 0x7f0903b5;

		public static final int layout_y_445 = 0x7f0903b6;

		public static final int layout_y_446 = 0x7f0903b7;

		public static final int layout_y_447 = 0x7f0903b8;

		public static final int layout_y_448 = 0x7f0903b9;

		public static final int layout_y_449 = 0x7f0903ba;

		public static final int layout_y_450 = 0x7f0903bb;

		public static final int layout_y_451 = 0x7f0903bc;

		public static final int layout_y_452 = 0x7f0903bd;

		public static final int layout_y_453 = 0x7f0903be;

		public static final int layout_y_454 = 0x7f0903bf;

		public static final int layout_y_455 = 0x7f0903c0;

		public static final int layout_y_456 = 0x7f0903c1;

		public static final int layout_y_457 = 0x7f0903c2;

		public static final int layout_y_458 = 0x7f0903c3;

		public static final int layout_y_459 = 0x7f0903c4;

		public static final int layout_y_460 = 0x7f0903c5;

		public static final int layout_y_461 = 0x7f0903c6;

		public static final int layout_y_462 = 0x7f0903c7;

		public static final int layout_y_463 = 0x7f0903c8;

		public static final int layout_y_464 = 0x7f0903c9;

		public static final int layout_y_465 = 0x7f0903ca;

		public static final int layout_y_466 = 0x7f0903cb;

		public static final int layout_y_467 = 0x7f0903cc;

		public static final int layout_y_468 = 0x7f0903cd;

		public static final int layout_y_469 = 0x7f0903ce;

		public static final int layout_y_470 = 0x7f0903cf;

		public static final int layout_y_471 = 0x7f0903d0;

		public static final int layout_y_472 = 0x7f0903d1;

		public static final int layout_y_473 = 0x7f0903d2;

		public static final int layout_y_474 = 0x7f0903d3;

		public static final int layout_y_475 = 0x7f0903d4;

		public static final int layout_y_476 = 0x7f0903d5;

		public static final int layout_y_477 = 0x7f0903d6;

		public static final int layout_y_478 = 0x7f0903d7;

		public static final int layout_y_479 = 0x7f0903d8;

		public static final int layout_y_480 = 0x7f0903d9;

		public static final int layout_y_481 = 0x7f0903da;

		public static final int layout_y_482 = 0x7f0903db;

		public static final int layout_y_483 = 0x7f0903dc;

		public static final int layout_y_484 = 0x7f0903dd;

		public static final int layout_y_485 = 0x7f0903de;

		public static final int layout_y_486 = 0x7f0903df;

		public static final int layout_y_487 = 0x7f0903e0;

		public static final int layout_y_488 = 0x7f0903e1;

		public static final int layout_y_489 = 0x7f0903e2;

		public static final int layout_y_490 = 0x7f0903e3;

		public static final int layout_y_491 = 0x7f0903e4;

		public static final int layout_y_492 = 0x7f0903e5;

		public static final int layout_y_493 = 0x7f0903e6;

		public static final int layout_y_494 = 0x7f0903e7;

		public static final int layout_y_495 = 0x7f0903e8;

		public static final int layout_y_496 = 0x7f0903e9;

		public static final int layout_y_497 = 0x7f0903ea;

		public static final int layout_y_498 = 0x7f0903eb;

		public static final int layout_y_499 = 0x7f0903ec;

		public static final int layout_y_500 = 0x7f0903ed;

		public static final int layout_y_501 = 0x7f0903ee;

		public static final int layout_y_502 = 0x7f0903ef;

		public static final int layout_y_503 = 0x7f0903f0;

		public static final int layout_y_504 = 0x7f0903f1;

		public static final int layout_y_505 = 0x7f0903f2;

		public static final int layout_y_506 = 0x7f0903f3;

		public static final int layout_y_507 = 0x7f0903f4;

		public static final int layout_y_508 = 0x7f0903f5;

		public static final int layout_y_509 = 0x7f0903f6;

		public static final int layout_y_510 = 0x7f0903f7;

		public static final int layout_y_511 = 0x7f0903f8;

		public static final int layout_y_512 = 0x7f0903f9;

		public static final int layout_y_513 = 0x7f0903fa;

		public static final int layout_y_514 = 0x7f0903fb;

		public static final int layout_y_515 = 0x7f0903fc;

		public static final int layout_y_516 = 0x7f0903fd;

		public static final int layout_y_517 = 0x7f0903fe;

		public static final int layout_y_518 = 0x7f0903ff;

		public static final int layout_y_519 = 0x7f090400;

		public static final int layout_y_520 = 0x7f090401;

		public static final int layout_y_521 = 0x7f090402;

		public static final int layout_y_522 = 0x7f090403;

		public static final int layout_y_523 = 0x7f090404;

		public static final int layout_y_524 = 0x7f090405;

		public static final int layout_y_525 = 0x7f090406;

		public static final int layout_y_526 = 0x7f090407;

		public static final int layout_y_527 = 0x7f090408;

		public static final int layout_y_528 = 0x7f090409;

		public static final int layout_y_529 = 0x7f09040a;

		public static final int layout_y_530 = 0x7f09040b;

		public static final int layout_y_531 = 0x7f09040c;

		public static final int layout_y_532 = 0x7f09040d;

		public static final int layout_y_533 = 0x7f09040e;

		public static final int layout_y_534 = 0x7f09040f;

		public static final int layout_y_535 = 0x7f090410;

		public static final int layout_y_536 = 0x7f090411;

		public static final int layout_y_537 = 0x7f090412;

		public static final int layout_y_538 = 0x7f090413;

		public static final int layout_y_539 = 0x7f090414;

		public static final int layout_y_540 = 0x7f090415;

		public static final int layout_y_541 = 0x7f090416;

		public static final int layout_y_542 = 0x7f090417;

		public static final int layout_y_543 = 0x7f090418;

		public static final int layout_y_544 = 0x7f090419;

		public static final int layout_y_545 = 0x7f09041a;

		public static final int layout_y_546 = 0x7f09041b;

		public static final int layout_y_547 = 0x7f09041c;

		public static final int layout_y_548 = 0x7f09041d;

		public static final int layout_y_549 = 0x7f09041e;

		public static final int layout_y_550 = 0x7f09041f;

		public static final int layout_y_551 = 0x7f090420;

		public static final int layout_y_552 = 0x7f090421;

		public static final int layout_y_553 = 0x7f090422;

		public static final int layout_y_554 = 0x7f090423;

		public static final int layout_y_555 = 0x7f090424;

		public static final int layout_y_556 = 0x7f090425;

		public static final int layout_y_557 = 0x7f090426;

		public static final int layout_y_558 = 0x7f090427;

		public static final int layout_y_559 = 0x7f090428;

		public static final int layout_y_560 = 0x7f090429;

		public static final int layout_y_561 = 0x7f09042a;

		public static final int layout_y_562 = 0x7f09042b;

		public static final int layout_y_563 = 0x7f09042c;

		public static final int layout_y_564 = 0x7f09042d;

		public static final int layout_y_565 = 0x7f09042e;

		public static final int layout_y_566 = 0x7f09042f;

		public static final int layout_y_567 = 0x7f090430;

		public static final int layout_y_568 = 0x7f090431;

		public static final int layout_y_569 = 0x7f090432;

		public static final int layout_y_570 = 0x7f090433;

		public static final int layout_y_571 = 0x7f090434;

		public static final int layout_y_572 = 0x7f090435;

		public static final int layout_y_573 = 0x7f090436;

		public static final int layout_y_574 = 0x7f090437;

		public static final int layout_y_575 = 0x7f090438;

		public static final int layout_y_576 = 0x7f090439;

		public static final int layout_y_577 = 0x7f09043a;

		public static final int layout_y_578 = 0x7f09043b;

		public static final int layout_y_579 = 0x7f09043c;

		public static final int layout_y_580 = 0x7f09043d;

		public static final int layout_y_581 = 0x7f09043e;

		public static final int layout_y_582 = 0x7f09043f;

		public static final int layout_y_583 = 0x7f090440;

		public static final int layout_y_584 = 0x7f090441;

		public static final int layout_y_585 = 0x7f090442;

		public static final int layout_y_586 = 0x7f090443;

		public static final int layout_y_587 = 0x7f090444;

		public static final int layout_y_588 = 0x7f090445;

		public static final int layout_y_589 = 0x7f090446;

		public static final int layout_y_590 = 0x7f090447;

		public static final int layout_y_591 = 0x7f090448;

		public static final int layout_y_592 = 0x7f090449;

		public static final int layout_y_593 = 0x7f09044a;

		public static final int layout_y_594 = 0x7f09044b;

		public static final int layout_y_595 = 0x7f09044c;

		public static final int layout_y_596 = 0x7f09044d;

		public static final int layout_y_597 = 0x7f09044e;

		public static final int layout_y_598 = 0x7f09044f;

		public static final int layout_y_599 = 0x7f090450;

		public static final int layout_y_600 = 0x7f090451;

		public static final int layout_y_601 = 0x7f090452;

		public static final int layout_y_602 = 0x7f090453;

		public static final int layout_y_603 = 0x7f090454;

		public static final int layout_y_604 = 0x7f090455;

		public static final int layout_y_605 = 0x7f090456;

		public static final int layout_y_606 = 0x7f090457;

		public static final int layout_y_607 = 0x7f090458;

		public static final int layout_y_608 = 0x7f090459;

		public static final int layout_y_609 = 0x7f09045a;

		public static final int layout_y_610 = 0x7f09045b;

		public static final int layout_y_611 = 0x7f09045c;

		public static final int layout_y_612 = 0x7f09045d;

		public static final int layout_y_613 = 0x7f09045e;

		public static final int layout_y_614 = 0x7f09045f;

		public static final int layout_y_615 = 0x7f090460;

		public static final int layout_y_616 = 0x7f090461;

		public static final int layout_y_617 = 0x7f090462;

		public static final int layout_y_618 = 0x7f090463;

		public static final int layout_y_619 = 0x7f090464;

		public static final int layout_y_620 = 0x7f090465;

		public static final int layout_y_621 = 0x7f090466;

		public static final int layout_y_622 = 0x7f090467;

		public static final int layout_y_623 = 0x7f090468;

		public static final int layout_y_624 = 0x7f090469;

		public static final int layout_y_625 = 0x7f09046a;

		public static final int layout_y_626 = 0x7f09046b;

		public static final int layout_y_627 = 0x7f09046c;

		public static final int layout_y_628 = 0x7f09046d;

		public static final int layout_y_629 = 0x7f09046e;

		public static final int layout_y_630 = 0x7f09046f;

		public static final int layout_y_631 = 0x7f090470;

		public static final int layout_y_632 = 0x7f090471;

		public static final int layout_y_633 = 0x7f090472;

		public static final int layout_y_634 = 0x7f090473;

		public static final int layout_y_635 = 0x7f090474;

		public static final int layout_y_636 = 0x7f090475;

		public static final int layout_y_637 = 0x7f090476;

		public static final int layout_y_638 = 0x7f090477;

		public static final int layout_y_639 = 0x7f090478;

		public static final int layout_y_640 = 0x7f090479;

		public static final int layout_y_641 = 0x7f09047a;

		public static final int layout_y_642 = 0x7f09047b;

		public static final int layout_y_643 = 0x7f09047c;

		public static final int layout_y_644 = 0x7f09047d;

		public static final int layout_y_645 = 0x7f09047e;

		public static final int layout_y_646 = 0x7f09047f;

		public static final int layout_y_647 = 0x7f090480;

		public static final int layout_y_648 = 0x7f090481;

		public static final int layout_y_649 = 0x7f090482;

		public static final int layout_y_650 = 0x7f090483;

		public static final int layout_y_651 = 0x7f090484;

		public static final int layout_y_652 = 0x7f090485;

		public static final int layout_y_653 = 0x7f090486;

		public static final int layout_y_654 = 0x7f090487;

		public static final int layout_y_655 = 0x7f090488;

		public static final int layout_y_656 = 0x7f090489;

		public static final int layout_y_657 = 0x7f09048a;

		public static final int layout_y_658 = 0x7f09048b;

		public static final int layout_y_659 = 0x7f09048c;

		public static final int layout_y_660 = 0x7f09048d;

		public static final int layout_y_661 = 0x7f09048e;

		public static final int layout_y_662 = 0x7f09048f;

		public static final int layout_y_663 = 0x7f090490;

		public static final int layout_y_664 = 0x7f090491;

		public static final int layout_y_665 = 0x7f090492;

		public static final int layout_y_666 = 0x7f090493;

		public static final int layout_y_667 = 0x7f090494;

		public static final int layout_y_668 = 0x7f090495;

		public static final int layout_y_669 = 0x7f090496;

		public static final int layout_y_670 = 0x7f090497;

		public static final int layout_y_671 = 0x7f090498;

		public static final int layout_y_672 = 0x7f090499;

		public static final int layout_y_673 = 0x7f09049a;

		public static final int layout_y_674 = 0x7f09049b;

		public static final int layout_y_675 = 0x7f09049c;

		public static final int layout_y_676 = 0x7f09049d;

		public static final int layout_y_677 = 0x7f09049e;

		public static final int layout_y_678 = 0x7f09049f;

		public static final int layout_y_679 = 0x7f0904a0;

		public static final int layout_y_680 = 0x7f0904a1;

		public static final int layout_y_681 = 0x7f0904a2;

		public static final int layout_y_682 = 0x7f0904a3;

		public static final int layout_y_683 = 0x7f0904a4;

		public static final int layout_y_684 = 0x7f0904a5;

		public static final int layout_y_685 = 0x7f0904a6;

		public static final int layout_y_686 = 0x7f0904a7;

		public static final int layout_y_687 = 0x7f0904a8;

		public static final int layout_y_688 = 0x7f0904a9;

		public static final int layout_y_689 = 0x7f0904aa;

		public static final int layout_y_690 = 0x7f0904ab;

		public static final int layout_y_691 = 0x7f0904ac;

		public static final int layout_y_692 = 0x7f0904ad;

		public static final int layout_y_693 = 0x7f0904ae;

		public static final int layout_y_694 = 0x7f0904af;

		public static final int layout_y_695 = 0x7f0904b0;

		public static final int layout_y_696 = 0x7f0904b1;

		public static final int layout_y_697 = 0x7f0904b2;

		public static final int layout_y_698 = 0x7f0904b3;

		public static final int layout_y_699 = 0x7f0904b4;

		public static final int layout_y_700 = 0x7f0904b5;

		public static final int layout_y_701 = 0x7f0904b6;

		public static final int layout_y_702 = 0x7f0904b7;

		public static final int layout_y_703 = 0x7f0904b8;

		public static final int layout_y_704 = 0x7f0904b9;

		public static final int layout_y_705 = 0x7f0904ba;

		public static final int layout_y_706 = 0x7f0904bb;

		public static final int layout_y_707 = 0x7f0904bc;

		public static final int layout_y_708 = 0x7f0904bd;

		public static final int layout_y_709 = 0x7f0904be;

		public static final int layout_y_710 = 0x7f0904bf;

		public static final int layout_y_711 = 0x7f0904c0;

		public static final int layout_y_712 = 0x7f0904c1;

		public static final int layout_y_713 = 0x7f0904c2;

		public static final int layout_y_714 = 0x7f0904c3;

		public static final int layout_y_715 = 0x7f0904c4;

		public static final int layout_y_716 = 0x7f0904c5;

		public static final int layout_y_717 = 0x7f0904c6;

		public static final int layout_y_718 = 0x7f0904c7;

		public static final int layout_y_719 = 0x7f0904c8;

		public static final int layout_y_720 = 0x7f0904c9;

		public static final int layout_y_721 = 0x7f0904ca;

		public static final int layout_y_722 = 0x7f0904cb;

		public static final int layout_y_723 = 0x7f0904cc;

		public static final int layout_y_724 = 0x7f0904cd;

		public static final int layout_y_725 = 0x7f0904ce;

		public static final int layout_y_726 = 0x7f0904cf;

		public static final int layout_y_727 = 0x7f0904d0;

		public static final int layout_y_728 = 0x7f0904d1;

		public static final int layout_y_729 = 0x7f0904d2;

		public static final int layout_y_730 = 0x7f0904d3;

		public static final int layout_y_731 = 0x7f0904d4;

		public static final int layout_y_732 = 0x7f0904d5;

		public static final int layout_y_733 = 0x7f0904d6;

		public static final int layout_y_734 = 0x7f0904d7;

		public static final int layout_y_735 = 0x7f0904d8;

		public static final int layout_y_736 = 0x7f0904d9;

		public static final int layout_y_737 = 0x7f0904da;

		public static final int layout_y_738 = 0x7f0904db;

		public static final int layout_y_739 = 0x7f0904dc;

		public static final int layout_y_740 = 0x7f0904dd;

		public static final int layout_y_741 = 0x7f0904de;

		public static final int layout_y_742 = 0x7f0904df;

		public static final int layout_y_743 = 0x7f0904e0;

		public static final int layout_y_744 = 0x7f0904e1;

		public static final int layout_y_745 = 0x7f0904e2;

		public static final int layout_y_746 = 0x7f0904e3;

		public static final int layout_y_747 = 0x7f0904e4;

		public static final int layout_y_748 = 0x7f0904e5;

		public static final int layout_y_749 = 0x7f0904e6;

		public static final int layout_y_750 = 0x7f0904e7;

		public static final int layout_y_751 = 0x7f0904e8;

		public static final int layout_y_752 = 0x7f0904e9;

		public static final int layout_y_753 = 0x7f0904ea;

		public static final int layout_y_754 = 0x7f0904eb;

		public static final int layout_y_755 = 0x7f0904ec;

		public static final int layout_y_756 = 0x7f0904ed;

		public static final int layout_y_757 = 0x7f0904ee;

		public static final int layout_y_758 = 0x7f0904ef;

		public static final int layout_y_759 = 0x7f0904f0;

		public static final int layout_y_760 = 0x7f0904f1;

		public static final int layout_y_761 = 0x7f0904f2;

		public static final int layout_y_762 = 0x7f0904f3;

		public static final int layout_y_763 = 0x7f0904f4;

		public static final int layout_y_764 = 0x7f0904f5;

		public static final int layout_y_765 = 0x7f0904f6;

		public static final int layout_y_766 = 0x7f0904f7;

		public static final int layout_y_767 = 0x7f0904f8;

		public static final int layout_y_768 = 0x7f0904f9;

		public static final int layout_y_769 = 0x7f0904fa;

		public static final int layout_y_770 = 0x7f0904fb;

		public static final int layout_y_771 = 0x7f0904fc;

		public static final int layout_y_772 = 0x7f0904fd;

		public static final int layout_y_773 = 0x7f0904fe;

		public static final int layout_y_774 = 0x7f0904ff;

		public static final int layout_y_775 = 0x7f090500;

		public static final int layout_y_776 = 0x7f090501;

		public static final int layout_y_777 = 0x7f090502;

		public static final int layout_y_778 = 0x7f090503;

		public static final int layout_y_779 = 0x7f090504;

		public static final int layout_y_780 = 0x7f090505;

		public static final int layout_y_781 = 0x7f090506;

		public static final int layout_y_782 = 0x7f090507;

		public static final int layout_y_783 = 0x7f090508;

		public static final int layout_y_784 = 0x7f090509;

		public static final int layout_y_785 = 0x7f09050a;

		public static final int layout_y_786 = 0x7f09050b;

		public static final int layout_y_787 = 0x7f09050c;

		public static final int layout_y_788 = 0x7f09050d;

		public static final int layout_y_789 = 0x7f09050e;

		public static final int layout_y_790 = 0x7f09050f;

		public static final int layout_y_791 = 0x7f090510;

		public static final int layout_y_792 = 0x7f090511;

		public static final int layout_y_793 = 0x7f090512;

		public static final int layout_y_794 = 0x7f090513;

		public static final int layout_y_795 = 0x7f090514;

		public static final int layout_y_796 = 0x7f090515;

		public static final int layout_y_797 = 0x7f090516;

		public static final int layout_y_798 = 0x7f090517;

		public static final int layout_y_799 = 0x7f090518;

		public static final int layout_y_800 = 0x7f090519;

		public static final int workbench_size_normal = 0x7f09051a;

		public static final int workbench_size_big1 = 0x7f09051b;

		public static final int workbench_size_big2 = 0x7f09051c;

		public static final int workbench_size_big3 = 0x7f09051d;

		public static final int workbench_size_submit = 0x7f09051e;

		public static final int workbench_dp_submit = 0x7f09051f;

		public static final int workbench_size_small1 = 0x7f090520;

		public static final int workbench_size_small2 = 0x7f090521;

		public static final int workbench_size_small3 = 0x7f090522;
	}

	public static final class drawable {

		public static final int activity = 0x7f020000;
		public static final int activity_apply_for = 0x7f020001;
		public static final int activity_content = 0x7f020002;
		public static final int activity_content_line = 0x7f020003;
		public static final int activity_down = 0x7f020004;
		public static final int activity_down_btn = 0x7f020005;
		public static final int activity_introduce_bg = 0x7f020006;
		public static final int activity_introduction = 0x7f020007;
		public static final int activity_normal = 0x7f020008;
		public static final int activity_select = 0x7f020009;

		public static final int activity_title_select = 0x7f02000a;

		public static final int activity_up = 0x7f02000b;
		public static final int activity_up_btn = 0x7f02000c;

		public static final int add = 0x7f02000d;
		public static final int add_image_down = 0x7f02000e;
		public static final int add_image_up = 0x7f02000f;
		public static final int add_normal = 0x7f020010;
		public static final int add_select = 0x7f020011;

		public static final int amount_input_edit = 0x7f020012;
	}

}
